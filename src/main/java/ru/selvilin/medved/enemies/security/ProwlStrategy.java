/*
 * Makes the guard wander: it idles for a random 2 to 3 s, then walks at sec.velocity toward a
 * random point 3 to 7 units away, and repeats. Before walking it raycasts from its position to the
 * candidate point. A hit that is too close rejects the point, and any other hit shortens the walk
 * to the obstacle. Security's PROWL state calls onStart on entry and update on each step.
 */
package ru.selvilin.medved.enemies.security;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import ru.selvilin.medved.physic.PhysicUtils;

public class ProwlStrategy implements Security.SecStrategy {
	private Security sec;

	/**
	 * True while walking to movePoint; false while idleTime counts down.
	 */
	private boolean movingFlag = false;
	private float idleTime;
	private Vector2 movePoint = new Vector2();
	private Vector2 velocity = new Vector2();
	private Vector2 cachedVector = new Vector2();

	public ProwlStrategy(Security sec) {
		this.sec = sec;
	}

	@Override
	public void onStart() {
		sec.animationState.setAnimation(0, sec.sharedData.securityIdleAnimation, true);
		idleTime = randIdleTime();
		movingFlag = false;
	}

	@Override
	public void update(float delta) {
		if (!movingFlag) {
			idleTime -= delta;

			if (idleTime <= 0) {
				float randAngle = MathUtils.random(360f);
				float randDist = MathUtils.random(3f, 7f);
				float cos = MathUtils.cosDeg(randAngle);
				movePoint.set(cos, MathUtils.sinDeg(randAngle)).scl(randDist)
						.add(sec.getX(), sec.getY());

				boolean isPointValid = true;
				if (PhysicUtils.RayCast(sec.getX(), sec.getY(), movePoint.x, movePoint.y,
						false)) {
					PhysicUtils.getLastRaycastPoint(cachedVector);
					// Example: guard at (0,0), candidate (5,0), ray hits at (3,0): the offset
					// (3,0) squared is 9, and the destination becomes (3,0).
					float collideDist2 = cachedVector.sub(sec.getX(), sec.getY()).len2();
					// A hit at 2 units or more (4 when squared) becomes the new destination. A closer
					// hit rejects the point and retries after 0.5 s.
					if (collideDist2 >= 4)
						movePoint.set(cachedVector).add(sec.getX(), sec.getY());
					else
						isPointValid = false;
				}
				if (isPointValid) {
					movingFlag = true;
					sec.animationState.setAnimation(0, sec.sharedData.securityWalkAnimation,
							true);
					// Faces right when heading right, the same flip rule AttackStrategy uses for
					// the target direction.
					sec.skeleton.setFlipX(cos > 0);
				} else {
					idleTime = 0.5f;
				}
			}
		} else {
			cachedVector.set(movePoint).sub(sec.getX(), sec.getY());
			// Arrival means coming within 1 unit (squared distance at most 1), so the body stops
			// without having to land on the exact point.
			if (cachedVector.len2() <= 1) {
				movingFlag = false;
				idleTime = randIdleTime();
				sec.animationState.setAnimation(0, sec.sharedData.securityIdleAnimation, true);
				sec.body.setLinearVelocity(Vector2.Zero);
			} else {
				// The direction is recomputed on every step, so a body pushed off course still
				// heads for movePoint.
				velocity.set(cachedVector).nor().scl(sec.velocity);
				sec.body.setLinearVelocity(velocity);
			}
		}
	}

	private float randIdleTime() {
		return MathUtils.random(2f, 3f);
	}
}
