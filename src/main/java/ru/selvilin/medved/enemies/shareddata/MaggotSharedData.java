/*
 * Loads the maggot's Spine skeleton once as data that every maggot enemy shares, together with its
 * animation state data and its run and death animations. The static create reads the JSON file and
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
 * Spine animations of the maggot, read from its JSON skeleton file.
 */
public class MaggotSharedData extends EnemyGlobalSharedData.EnemyLocalSharedData {

	public final Animation maggotRunAnimation;
	public final Animation maggotDeathAnimation;

	private MaggotSharedData(SkeletonData skeletonData, FixtureDef fixtureDef,
			AnimationStateData animationStateData, UnitsDescriptor.EnemyDescriptor descriptor) {
		super(skeletonData, fixtureDef, animationStateData, descriptor);

		// findAnimation gives null when the skeleton has no animation of that name, so a renamed
		// animation in the JSON shows up only where this field is used.
		maggotRunAnimation = skeletonData.findAnimation("run");
		maggotDeathAnimation = skeletonData.findAnimation("death");
	}

	public static MaggotSharedData create(SkeletonJson json, FixtureDef fixtureDef, UnitsDescriptor.EnemyDescriptor descriptor) {
		SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("enemies/maggot.json"));

		AnimationStateData animationStateData = new AnimationStateData(skeletonData);
		animationStateData.setDefaultMix(0.1f);

		return new MaggotSharedData(skeletonData, fixtureDef, animationStateData, descriptor);
	}
}
