/*
 * Player character that ties input to a Box2D body (PhysicBodyWrapper), a skeletal animation
 * (SkeletonWrapper) and a weapon set (WeaponsWrapper). fixedUpdate sets the body velocity either
 * from the input direction or from a decaying dodge curve. act chooses the moving animation by
 * comparing the move and aim directions, handles reload, swap, dodge and shoot only while no
 * blocking animation runs, then updates color, skeleton and weapons in that order. Skeleton events
 * come back through gotEvent to finish reloads and swaps and to end the dodge. Damage goes to
 * Healthbar, and on death the body is locked in place.
 */
package ru.selvilin.medved.hero;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.ColorInterpolator;
import ru.selvilin.medved.EventController;
import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.VisualEffectsController;
import ru.selvilin.medved.hud.Healthbar;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.physic.PhysicActor;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.terrain.layers.Ammo;
import ru.selvilin.medved.terrain.layers.Machinegun;
import ru.selvilin.medved.terrain.layers.ObjectsLayer;

public class Hero extends PhysicActor implements SkeletonWrapper.SkeletonEventsDelegate, Disposable,
	PhysicUtils.Destructable, PhysicUtils.Target, PhysicUtils.Sortable {
	
	/**
	 * Output holder: the constructor writes the hero's main weapon into it.
	 */
	public static class HeroData {
		public Weapon weapon;
	}
	
	public enum HeroMovingState {
		IDLE,
		RUN,
		RUN_BACWARD
	}
	
	private HeroMovingState state;
	
	private Vector2 cachedVector = new Vector2();
	
	private final float VELOCITY = 3f;
	private final float DODGE_AMP = 10f;
	private final float DODGE_END_VELOCITY = 2f;
	
	private boolean isMoving = false;
	private boolean isMovingHorizontaly = false;
	private boolean isMovingRight = false;
	
	private EventController eventController;
	
	private Vector2 movingVector = new Vector2();
	private Vector2 dodgeVector = new Vector2();
	private boolean flippedDodge;
	
	private final float DODGE_COOLDOWN = 1.2f;
	private float dodgeCooldown = 0;
	
	private PhysicBodyWrapper physicBodyWrapper;
	private SkeletonWrapper skeletonWrapper;
	private ColorInterpolator colorInterpolator;
	private WeaponsWrapper weaponsWrapper;
	
	/**
	 * Local centre of the circle shape; getTargetCenter adds it to the actor position.
	 */
	private Vector2 bodyCenterDisp;
	
	public Hero(Vector2 heightPoint, Shape shape, HeroData heroData, EventController eventController) {
		super(heightPoint.x, heightPoint.y);
		if (shape instanceof CircleShape == false)
			throw new RuntimeException("non circle shape not supported for hero for now");
		CircleShape circleShape = (CircleShape)shape;
		// Copied because PhysicBodyWrapper disposes the shape, after which its position can no
		// longer be read.
		bodyCenterDisp = circleShape.getPosition().cpy();
		physicBodyWrapper = new PhysicBodyWrapper(heightPoint, shape, this);
		skeletonWrapper = new SkeletonWrapper(this);
		colorInterpolator = new ColorInterpolator();
		weaponsWrapper = new WeaponsWrapper();
		
		setBounds(0, 0, 1.203125f, 1.203125f);
		setState(HeroMovingState.IDLE);
		this.eventController = eventController;
		// Sets up the skeleton attachments and the initial change and moving animations from the
		// main weapon before it is exposed through heroData.
		Weapon mainWeapon = weaponsWrapper.getMainWeapon();
		updateSkeletonWeapons();
		skeletonWrapper.setChangeWeaponAnimation(mainWeapon.isPistol());
		skeletonWrapper.setMovingAnimation(state);
		heroData.weapon = mainWeapon;
	}
	
	/**
	 * A picked weapon takes the hand slot over the main weapon, and empty back or pants slots get
	 * a null attachment. The aiming animation follows whether the hand weapon is a pistol.
	 */
	private void updateSkeletonWeapons() {
		Weapon activeWeapon = weaponsWrapper.getPickedWeapon();
		if (activeWeapon == null)
			activeWeapon = weaponsWrapper.getMainWeapon();
		Weapon backWeapon = weaponsWrapper.getBackWeapon();
		Weapon pantsWeapon = weaponsWrapper.getPantsWeapon();
		skeletonWrapper.setWeaponInSlot(SkeletonWrapper.WeaponSlot.Main, activeWeapon.getSpineAttachment());
		skeletonWrapper.setWeaponInSlot(SkeletonWrapper.WeaponSlot.Backpack, backWeapon == null ? null : backWeapon.getSpineAttachment());
		skeletonWrapper.setWeaponInSlot(SkeletonWrapper.WeaponSlot.Pants, pantsWeapon == null ? null : pantsWeapon.getSpineAttachment());
		skeletonWrapper.setAimingAnimation(activeWeapon.isPistol());
	}
	
	@Override
	public void gotEvent(SkeletonWrapper.SkeletonEventType event) {
		switch (event) {
			case Step:
				MusicManager.play(MusicManager.SFX.Step);
				break;
			case WeaponReloadAnimationEnded:
				weaponsWrapper.reload();
				break;
			case WeaponChange:
				// The swap happens on this mid-animation event, so the visible attachments change
				// at that frame and not when the swap key is pressed.
				weaponsWrapper.swapWeapons();
				updateSkeletonWeapons();
				break;
			case WeaponChangeAnimationEnded:
				skeletonWrapper.setChangeWeaponAnimation(weaponsWrapper.getMainWeapon().isPistol());
				break;
			case DodgeEnded:
				// Restores the normal mask, so bullets hit the hero again.
				physicBodyWrapper.setDodgeMask(false);
				break;
		}
	}
	
	@Override
	public void fixedUpdate() {
		super.fixedUpdate();
		if (skeletonWrapper.isDodging()) {
			// As the dodging factor goes from 0 to 1, t goes from 0 to π/2, so the speed falls
			// from 10·1+2 = 12 through about 10·0.177+2 ≈ 3.8 at factor 0.5 down to 2 at the end.
			float t = skeletonWrapper.getDodgingFactor() * MathUtils.PI * 0.5f;
			float cos = MathUtils.cos(t);
			float vel = DODGE_AMP * (float)Math.pow(cos, 5) + DODGE_END_VELOCITY;
			// The direction comes from the move direction captured when the dodge started. A zero
			// vector stays zero after nor, so a dodge from standing still does not move the body.
			dodgeVector.nor().scl(vel);
			physicBodyWrapper.fixedUpdate(dodgeVector);
		} else {
			// movingVector persists between steps, and act copies it into dodgeVector when a dodge
			// starts.
			InputController.instance.getMovingDirection(movingVector);
			isMovingRight = movingVector.x > 0;
			isMoving = movingVector.equals(Vector2.Zero) == false;
			isMovingHorizontaly = movingVector.x != 0;
			movingVector.nor().scl(VELOCITY);
			physicBodyWrapper.fixedUpdate(movingVector);
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		InputController.instance.getAimingDirection(cachedVector);
		// During a dodge the facing is fixed when the dodge starts. Otherwise the hero faces right
		// whenever the aim points right.
		boolean flipped = skeletonWrapper.isDodging() ? flippedDodge : cachedVector.x > 0f;
		float aimingAngle = cachedVector.angle();
		HeroMovingState newState = state;
		// A null state while dodging or dying makes the first normal frame afterwards differ from
		// state, so setState restarts the moving animation.
		if (skeletonWrapper.isDodging() || skeletonWrapper.isDying())
			newState = null;
		else {
			if (isMoving) {
				// Moving horizontally away from the aim side (aiming left and moving right, or
				// aiming right and moving left) plays the backward run.
				if (isMovingHorizontaly && ((flipped == false && isMovingRight)
						|| (flipped == true && isMovingRight == false))) {
					newState = HeroMovingState.RUN_BACWARD;
				} else
					newState = HeroMovingState.RUN;
			} else
				newState = HeroMovingState.IDLE;
		}
		if (newState != state)
			setState(newState);
		
		// Reload, swap, dodge and shoot are accepted only while no reload, weapon change, death or
		// dodge animation is playing.
		if (skeletonWrapper.isReloading() == false &&
				skeletonWrapper.isChangingWeapon() == false &&
				skeletonWrapper.isDying() == false &&
				skeletonWrapper.isDodging() == false) {
			if (InputController.instance.isJustWeaponReload()) {
				if (weaponsWrapper.canBeReloaded()) {
					skeletonWrapper.playReloadAnimation();
					weaponsWrapper.playReloadSound();
				}
			}
			if (InputController.instance.isJustWeaponSwapped()) {
				// With no picked weapon the key starts the change animation, and the swap itself
				// happens at its WeaponChange event. With a picked weapon the key drops it
				// instead.
				if (weaponsWrapper.getPickedWeapon() == null) {
					skeletonWrapper.playChangeWeaponAnimation();
					MusicManager.play(MusicManager.SFX.WeaponChange);
				} else
					dropPickedWeapon();
			}
			if (InputController.instance.isDodgeJustPressed()) {
				if (dodgeCooldown <= 0) {
					dodgeCooldown = DODGE_COOLDOWN;
					skeletonWrapper.playDodgeAnimation();
					physicBodyWrapper.setDodgeMask(true);
					// Uses the last fixed step's move direction, already scaled to VELOCITY;
					// fixedUpdate normalises it again.
					dodgeVector.set(movingVector.x, movingVector.y);
					if (dodgeVector.x != 0) {
						// The hero faces the horizontal dodge direction, or keeps the aim side
						// when the dodge is purely vertical or starts from standing still.
						flippedDodge = dodgeVector.x > 0;
					} else {
						flippedDodge = cachedVector.x > 0f;
					}
				}
			}
			if (InputController.instance.isShootPressed()) {
				boolean magazineEmpty = weaponsWrapper.shootPressed(
						skeletonWrapper.getShellSpotX(),
						skeletonWrapper.getShellSpotY());
				// A true result starts an automatic reload, or drops the picked weapon when it
				// cannot be reloaded.
				if (magazineEmpty) {
					if (weaponsWrapper.canBeReloaded()) {
						skeletonWrapper.playReloadAnimation();
						weaponsWrapper.playReloadSound();
					} else
						dropPickedWeapon();
				}
			}
		}
		// Counts down every frame, dodging included, and may go slightly below zero; the check
		// above only needs it to be at most zero.
		if (dodgeCooldown > 0)
			dodgeCooldown -= delta;
		
		colorInterpolator.update(delta);
		skeletonWrapper.update(delta, aimingAngle, getX(), getY(), flipped);
		// Runs after the skeleton update so the weapons use the shot spot of this frame's pose.
		weaponsWrapper.update(skeletonWrapper.getShotSpotX(), skeletonWrapper.getShotSpotY(), aimingAngle, delta);
	}
	
	private void dropPickedWeapon() {
		Weapon pickedWeapon = weaponsWrapper.getPickedWeapon();
		if (pickedWeapon == null) return;
		weaponsWrapper.setPickedWeapon(null);
		updateSkeletonWeapons();
		// The dropped weapon goes back into the world as a Machinegun item at the hero's position,
		// carrying the same Weapon object.
		Machinegun weaponItem = new Machinegun(getX(), getY(), this, pickedWeapon);
		ObjectsLayer.instance.addItem(weaponItem);
	}
	
	@Override
	public void onDamage(float amount, Actor sender, PhysicUtils.DamageType damageType) {
		// A dodging hero ignores all damage, including the blood effect.
		if (skeletonWrapper.isDodging()) return;
		if (damageType == PhysicUtils.DamageType.Physic) {
			float x = MathUtils.random(getX() - 0.3f, getX() + 0.3f);
			float y = MathUtils.random(getY() + 0.4f, getY() + 1f);
			// The blood sprays along the direction from the sender to the hero. This overwrites
			// cachedVector, which act refills from input at its start.
			float angle = cachedVector.set( getX() - sender.getX(), getY() - sender.getY()).angle();
			VisualEffectsController.showBlood(x, y, angle);
		}
		// Blood still shows on a dying hero, but there is no further pain reaction or life loss.
		if (skeletonWrapper.isDying())
			return;
		colorInterpolator.blink();
		MusicManager.play(MusicManager.SFX.HeroPain);
		// With immortality on, the hit still blinks and plays the pain sound but takes no life.
		if (SuperClass.immortality)
			return;
		// A true result from substractLife is taken as death: the death animation plays, the event
		// controller is told and the body is frozen in place.
		if (Healthbar.substractLife(amount)) {
			skeletonWrapper.playDeathAmimation();
			eventController.heroDead();
			physicBodyWrapper.lockPosition();
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		skeletonWrapper.draw(batch, colorInterpolator.getColor());
		weaponsWrapper.draw(batch, parentAlpha);
	}
	
	/**
	 * A null state is stored without changing the animation, so the dodge or death animation keeps
	 * playing.
	 */
	private void setState(HeroMovingState newState) {
		state = newState;
		if (state != null)
			skeletonWrapper.setMovingAnimation(state);
	}
	
	public void pickedAmmo(Ammo.AmmoType ammo) {
		weaponsWrapper.appendAmmo(ammo);
	}
	
	public boolean pickedMedkit() {
		// The return value tells the caller whether the medkit was used; at full life it is left
		// alone, otherwise it adds 20.
		if (Healthbar.isLifeFull())
			return false;
		Healthbar.addLife(20);
		return true;
	}
	
	public boolean pickedWeapon(Weapon weapon) {
		// The weapon is taken only on the frame the action key is pressed; false leaves the item
		// where it is.
		if (InputController.instance.isActionJustPressed() == false)
			return false;
		weaponsWrapper.setPickedWeapon(weapon);
		updateSkeletonWeapons();
		return true;
	}
	
	@Override
	public void dispose() {
		skeletonWrapper.dispose();
	}
	
	@Override
	protected Vector2 GetPhysicPosition() {
		return physicBodyWrapper.getPhysicPosition();
	}
	
	@Override
	public Vector2 getTargetCenter(Vector2 out) {
		return out.set(getX(), getY()).add(bodyCenterDisp);
	}
	
	@Override
	public Vector2 getTargetPosition(Vector2 out) {
		return out.set(getX(), getY());
	}
	
	@Override
	public float getHeightTag() {
		return 0;
	}
}
