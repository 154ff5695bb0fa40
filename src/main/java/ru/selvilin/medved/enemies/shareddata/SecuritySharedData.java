/*
 * Loads the security guard's Spine skeleton once as data that every guard enemy shares, together
 * with its animation state data and its idle, walk, death and aiming animations. The static create
 * reads the JSON file and sets a 0.1 second default cross-fade between any two animations. It then
 * passes the skeleton data, the fixture definition and the descriptor to the private constructor,
 * which looks up all four animations by name.
 */
package ru.selvilin.medved.enemies.shareddata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import ru.selvilin.medved.enemies.UnitsDescriptor;

/**
 * Spine animations of the security guard, read from its JSON skeleton file.
 */
public class SecuritySharedData extends EnemyGlobalSharedData.EnemyLocalSharedData {

	public final Animation securityIdleAnimation;
	public final Animation securityWalkAnimation;
	public final Animation securityDeathAnimation;
	public final Animation securityAimingAnimation;

	private SecuritySharedData(SkeletonData skeletonData, FixtureDef fixtureDef,
			AnimationStateData animationStateData, UnitsDescriptor.EnemyDescriptor descriptor) {
		super(skeletonData, fixtureDef, animationStateData, descriptor);

		// findAnimation gives null when the skeleton has no animation of that name, so a renamed
		// animation in the JSON shows up only where one of these fields is used.
		securityIdleAnimation = skeletonData.findAnimation("idle");
		securityWalkAnimation = skeletonData.findAnimation("walk");
		securityDeathAnimation = skeletonData.findAnimation("death");
		securityAimingAnimation = skeletonData.findAnimation("aiming");
	}

	public static SecuritySharedData create(SkeletonJson json, FixtureDef fixtureDef, UnitsDescriptor.EnemyDescriptor descriptor) {
		SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("enemies/security.json"));

		AnimationStateData animationStateData = new AnimationStateData(skeletonData);
		animationStateData.setDefaultMix(0.1f);

		return new SecuritySharedData(skeletonData, fixtureDef, animationStateData, descriptor);
	}
}
