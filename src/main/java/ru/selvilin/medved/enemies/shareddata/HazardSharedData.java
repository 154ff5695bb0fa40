/*
 * Loads the hazard's Spine skeleton once as data that every hazard enemy shares, together with its
 * animation state data and its run and burst animations. The static create reads the JSON file and
 * sets a 0.1 second default cross-fade between any two animations. It then passes the skeleton
 * data, the fixture definition and the descriptor to the private constructor, which looks up both
 * animations by name.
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
 * Spine animations of the hazard, read from its JSON skeleton file.
 */
public class HazardSharedData extends EnemyGlobalSharedData.EnemyLocalSharedData {

	public final Animation hazardRunAnimation;
	public final Animation hazardBurstAnimation;

	private HazardSharedData(SkeletonData skeletonData, FixtureDef fixtureDef,
			AnimationStateData animationStateData, UnitsDescriptor.EnemyDescriptor descriptor) {
		super(skeletonData, fixtureDef, animationStateData, descriptor);

		// findAnimation gives null when the skeleton has no animation of that name, so a renamed
		// animation in the JSON shows up only where this field is used.
		hazardRunAnimation = skeletonData.findAnimation("run");
		hazardBurstAnimation = skeletonData.findAnimation("burst");
	}

	public static HazardSharedData create(SkeletonJson json, FixtureDef fixtureDef, UnitsDescriptor.EnemyDescriptor descriptor) {
		SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("enemies/hazard.json"));

		AnimationStateData animationStateData = new AnimationStateData(skeletonData);
		animationStateData.setDefaultMix(0.1f);

		return new HazardSharedData(skeletonData, fixtureDef, animationStateData, descriptor);
	}
}
