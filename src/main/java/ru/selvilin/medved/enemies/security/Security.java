/*
 * An enemy that wanders until it sees its target, then stands and shoots, and leaves through a
 * death animation. A gdx-ai state machine holds PROWL, ATTACK and DEATH, and the first two
 * delegate to ProwlStrategy and AttackStrategy with the physics delta. Each act checks visibility
 * every 0.5 s and swaps PROWL and ATTACK as needed. It then updates the machine, runs the base act
 * and lets the attack strategy fire. Damage that drops hit points to zero or below enters DEATH.
 */
package ru.selvilin.medved.enemies.security;

import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;

import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.enemies.Enemy;
import ru.selvilin.medved.enemies.EnemyController;
import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.enemies.shareddata.SecuritySharedData;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.physic.PhysicUtils;

public class Security extends Enemy {
	private enum SecurityState implements State<Security> {
		PROWL {
			@Override
			public void enter(Security entity) {
				entity.idleStrategy.onStart();
			}

			@Override
			public void update(Security entity) {
				entity.idleStrategy.update(PhysicExtension.delta);
			}

			@Override
			public void exit(Security entity) {

			}

			@Override
			public boolean onMessage(Security entity, Telegram telegram) {
				return false;
			}
		},
		ATTACK {
			@Override
			public void enter(Security entity) {
				entity.attackStrategy.onStart();
			}

			@Override
			public void update(Security entity) {
				entity.attackStrategy.update(PhysicExtension.delta);
			}

			@Override
			public void exit(Security entity) {

			}

			@Override
			public boolean onMessage(Security entity, Telegram telegram) {
				return false;
			}
		},
		DEATH {
			@Override
			public void enter(Security entity) {
				// The death animation loops, and update removes the actor once its first loop
				// completes.
				entity.animationState.setAnimation(0, entity.sharedData.securityDeathAnimation, true);
				// Removes the physics body at once, while the animation still plays.
				entity.removeBody();
			}

			@Override
			public void update(Security entity) {
				if (entity.animationState.getCurrent(0).isComplete())
					entity.removeActor();
			}

			@Override
			public void exit(Security entity) {

			}

			@Override
			public boolean onMessage(Security entity, Telegram telegram) {
				return false;
			}
		}
	}

	public interface SecStrategy {
		void onStart();

		void update(float delta);
	}

	private DefaultStateMachine<Security> fsm;
	private SecStrategy idleStrategy;
	private AttackStrategy attackStrategy;

	public SecuritySharedData sharedData;

	/**
	 * Raises the aim origin one unit above the position; both the attack aim and the visibility
	 * rays start from there.
	 */
	public final float heightAimDisplacement = 1;
	private float seekRayTime;
	private float SEEK_TIME = 0.5f;

	/**
	 * Squared range of 12 units (144), compared with targetSqDist so distant targets skip the
	 * raycasts.
	 */
	private static final float raycastDist2 = 12 * 12;

	public Security(EnemyGlobalSharedData enemySharedData) {
		super(enemySharedData, enemySharedData.securityData, EnemyGlobalSharedData.EnemyType.Security);
		// The cast requires securityData to have been built as SecuritySharedData.
		sharedData = (SecuritySharedData) enemyLocalData;
		fsm = new DefaultStateMachine<Security>(this);
		idleStrategy = new ProwlStrategy(this);
		attackStrategy = new AttackStrategy(this);
	}

	@Override
	protected void event(Event e) {
	}

	@Override
	public void init(float posX, float posY, String appearAnimation, PhysicUtils.Target target) {
		super.init(posX, posY, appearAnimation, target);
		fsm.setInitialState(SecurityState.PROWL);
		// setInitialState does not call enter, so it is called here to start the prowl idle
		// animation.
		fsm.getCurrentState().enter(this);
		// Advances the idle animation by a random part of its duration, so several guards do not
		// move in step.
		animationState.update(animationState.getCurrent(0).getAnimation().getDuration() * MathUtils.random());
		setAimingAngle(0);
		seekRayTime = SEEK_TIME;
	}

	@Override
	public void onDamage(float damage, Actor sender, PhysicUtils.DamageType damageType) {
		// Damage after deletion is ignored.
		if (deletedFlag)
			return;
		super.onDamage(damage, sender, damageType);
		if (hitPoint <= 0)
			fsm.changeState(SecurityState.DEATH);
	}

	@Override
	public void act(float delta) {
		seekRayTime -= delta;
		if (seekRayTime <= 0) {
			seekRayTime = SEEK_TIME;
			// Only PROWL and ATTACK are swapped, so a guard in DEATH stays there whatever the
			// visibility.
			if (isTargetVisible()) {
				if (fsm.getCurrentState() == SecurityState.PROWL)
					fsm.changeState(SecurityState.ATTACK);
			} else {
				if (fsm.getCurrentState() == SecurityState.ATTACK)
					fsm.changeState(SecurityState.PROWL);
			}
		}
		fsm.update();
		super.act(delta);
		// Runs after the base act, so a shot happens after this frame's movement and skeleton work
		// in super.act.
		if (fsm.getCurrentState() == SecurityState.ATTACK)
			attackStrategy.lateUpdate();

		// Also runs outside ATTACK, so a flash can finish after the guard loses sight of its
		// target.
		attackStrategy.updateMuzzle(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		attackStrategy.drawMuzzle(batch);
	}

	public void setAimingAngle(float vectorAngle) {
		float homoAngle = ZimUtils.vectoAngleToHomoAnge(vectorAngle);
		// Applies the aiming animation at a time taken from the converted angle, so the pose
		// depends on the angle rather than on playback.
		sharedData.securityAimingAnimation.apply(skeleton, homoAngle, homoAngle, true, null, 1f, Animation.MixPose.current, Animation.MixDirection.in);
	}

	/**
	 * The target counts as visible only if two parallel rays, each shifted off the line between
	 * aim point and target centre, are both unblocked.
	 */
	private boolean isTargetVisible() {
		if (targetSqDist > raycastDist2)
			return false;

		// The target position only chooses the quadrant; the rays use the target centre.
		target.getTargetPosition(cachedVector);

		float dx1, dy1, dx2, dy2;
		// Picks the shifts by quadrant: target up-right or down-left uses (-0.2, 0.15) and (0.2,
		// -0.45); any other case, including equal x or y, uses the mirrored x values.
		if ((cachedVector.x > getX() && cachedVector.y > getY())
				|| (cachedVector.x < getX() && cachedVector.y < getY())) {
			dx1 = -0.2f;
			dy1 = 0.15f;
			dx2 = 0.2f;
			dy2 = -0.45f;
		} else {
			dx1 = 0.2f;
			dy1 = 0.15f;
			dx2 = -0.2f;
			dy2 = -0.45f;
		}

		target.getTargetCenter(cachedVector);
		float pointX = getX() + dx1;
		float pointY = getY() + heightAimDisplacement + dy1;
		if (PhysicUtils.RayCast(cachedVector.x + dx1, cachedVector.y + dy1, pointX, pointY, true))
			return false;

		pointX = getX() + dx2;
		pointY = getY() + heightAimDisplacement + dy2;
		return !PhysicUtils.RayCast(pointX, pointY, cachedVector.x + dx2, cachedVector.y + dy2, true);
	}

	@Override
	protected void poolEntity() {
		EnemyController.poolSecurity(this);
	}
}
