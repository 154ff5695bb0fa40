/*
 * Aims a shooting enemy at its target and fires pooled bullets from a skeleton bone on a fixed
 * cooldown, with a muzzle flash placed at the shot point. The owning Security calls onStart when
 * it enters its attack state and update on each step while attacking, which turns the skeleton
 * toward the target and counts the cooldown down. It calls lateUpdate after its base act, and that
 * is where the shot happens. The muzzle is updated and drawn every frame, whatever the state.
 */
package ru.selvilin.medved.enemies.security;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;

import ru.selvilin.medved.enemies.UnitsDescriptor;
import ru.selvilin.medved.hero.Bullet;
import ru.selvilin.medved.hero.Muzzle;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.physic.PhysicUtils;

public class AttackStrategy implements Security.SecStrategy {
	private Security sec;

	private Vector2 cachedVector = new Vector2();
	/**
	 * Countdown in seconds to the next shot; it may go negative, and lateUpdate refills it.
	 */
	private float shootTime;
	/**
	 * Seconds between shots, read once from the descriptor; the cast requires the security's
	 * descriptor to be a ShootingEnemyDescriptor, otherwise construction throws
	 * ClassCastException.
	 */
	private float SHOOT_DELAY;

	private Bone shootBone;
	private Bullet.BulletParams bulletParams;
	private Muzzle muzzle;

	public AttackStrategy(Security sec) {
		// The skeleton needs a bone with this name, because shoot takes the bullet's spawn point
		// from its world position.
		shootBone = sec.skeleton.findBone("muzzle_flash");
		SHOOT_DELAY = ((UnitsDescriptor.ShootingEnemyDescriptor) sec.enemyLocalData.descriptor).shotDelay;

		this.sec = sec;
		muzzle = new Muzzle(Muzzle.MuzzleAppearance.Red);
		bulletParams = new Bullet.BulletParams();
		bulletParams.world = GameStage.world;
		bulletParams.damage = sec.damage;
		bulletParams.mask = PhysicUtils.BLOCK_ENEMYBULLET_MASK;
		bulletParams.velocity = ((UnitsDescriptor.ShootingEnemyDescriptor) sec.enemyLocalData.descriptor).bulletVelocity;
		bulletParams.appearance = Bullet.BulletApperance.Red;
	}

	@Override
	public void onStart() {
		// Switches to idle and stops the body only when another animation, such as the prowl walk,
		// is playing, so an idle loop that is already running is not restarted.
		if (sec.animationState.getCurrent(0).getAnimation() != sec.sharedData.securityIdleAnimation) {
			sec.animationState.setAnimation(0, sec.sharedData.securityIdleAnimation, true);
			sec.body.setLinearVelocity(Vector2.Zero);
		}
		// Zero makes the first lateUpdate in the attack state fire at once.
		shootTime = 0;
	}

	@Override
	public void update(float delta) {
		// Vector from the aim point, one heightAimDisplacement above the enemy, to the target
		// centre; a positive x means the target is to the right, and the skeleton flips to face
		// it.
		sec.target.getTargetCenter(cachedVector).sub(sec.getX(), sec.getY() + sec.heightAimDisplacement);
		sec.skeleton.setFlipX(cachedVector.x > 0);
		sec.setAimingAngle(cachedVector.angle());

		shootTime -= delta;
	}

	public void updateMuzzle(float delta) {
		muzzle.act(delta);
	}

	public void lateUpdate() {
		// Fires at most one shot per call, so a delta longer than the delay never produces extra
		// bullets, and the cooldown restarts from full.
		if (shootTime <= 0) {
			shootTime = SHOOT_DELAY;
			shoot();
		}
	}

	public void drawMuzzle(Batch batch) {
		muzzle.draw(batch, 1);
	}

	private void shoot() {
		muzzle.flash();

		Bullet bullet = Bullet.pool.obtain();
		float pointX = shootBone.getWorldX();
		float pointY = shootBone.getWorldY();
		// Aims from the bone tip rather than from the body aim point used in update, so the bullet
		// travels straight from where it appears to the target centre.
		sec.target.getTargetCenter(cachedVector).sub(pointX, pointY);
		float angle = cachedVector.angle();
		bullet.Init(bulletParams.setPosition(pointX, pointY, angle));

		muzzle.setPosition(pointX, pointY);
		muzzle.setRotation(angle);

		GameStage.instance.addActorToUnsorted(bullet);
	}
}
