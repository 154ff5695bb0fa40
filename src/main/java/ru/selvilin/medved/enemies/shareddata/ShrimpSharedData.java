/*
 * Loads the mutant skeleton from a binary file and gathers the shrimp's animations (normal and
 * mutated run and attack, a mutation clip, and three death variants for each form) plus its
 * selectable skins. create reads the file and sets a 0.1 s default crossfade. The constructor then
 * looks up every animation by name on top of the common shared data.
 */
package ru.selvilin.medved.enemies.shareddata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;

import ru.selvilin.medved.enemies.UnitsDescriptor;

public class ShrimpSharedData extends EnemyGlobalSharedData.EnemyLocalSharedData {

	public final Animation shrimpRunAnimation;
	public final Animation shrimpAttackAnimation;
	public final Animation shrimpRunAnimationM;
	public final Animation shrimpAttackAnimationM;
	public final Animation shrimpMutateAnimation;
	/**
	 * Three death variants per form; findAnimation returns null for a name the skeleton lacks, and
	 * that null would be stored in the array.
	 */
	public final Array<Animation> shrimpDeathAnimations;
	public final Array<Animation> shrimpDeathAnimationsM;
	public final Array<Skin> shrimpSkins;

	private ShrimpSharedData(SkeletonData skeletonData, FixtureDef fixtureDef,
			AnimationStateData animationStateData, UnitsDescriptor.EnemyDescriptor descriptor) {
		super(skeletonData, fixtureDef, animationStateData, descriptor);

		shrimpRunAnimation = skeletonData.findAnimation("run");
		shrimpRunAnimationM = skeletonData.findAnimation("runMutated");
		shrimpAttackAnimation = skeletonData.findAnimation("attack");
		shrimpAttackAnimationM = skeletonData.findAnimation("attackMutated");
		shrimpMutateAnimation = skeletonData.findAnimation("mutation");

		shrimpDeathAnimations = new Array<Animation>();
		shrimpDeathAnimations.add(skeletonData.findAnimation("death"));
		shrimpDeathAnimations.add(skeletonData.findAnimation("death2"));
		shrimpDeathAnimations.add(skeletonData.findAnimation("death3"));

		shrimpDeathAnimationsM = new Array<Animation>();
		shrimpDeathAnimationsM.add(skeletonData.findAnimation("deathMutated"));
		shrimpDeathAnimationsM.add(skeletonData.findAnimation("deathMutated2"));
		shrimpDeathAnimationsM.add(skeletonData.findAnimation("deathMutated3"));

		// In spine-libgdx getSkins returns the data's own array, so the removal below also drops
		// that skin from skeletonData; with no skins, removeIndex(0) throws.
		shrimpSkins = skeletonData.getSkins();
		// skip the first skin
		shrimpSkins.removeIndex(0);
	}

	public static ShrimpSharedData create(SkeletonBinary binary, FixtureDef fixtureDef, UnitsDescriptor.EnemyDescriptor descriptor) {
		// Internal asset path; the binary loader scales every coordinate by SCREEN_TO_WORLD.
		SkeletonData skeletonData = binary.readSkeletonData(Gdx.files.internal("enemies/mutant.skel"));

		AnimationStateData animationStateData = new AnimationStateData(skeletonData);
		// 0.1 s crossfade between any two animations that have no specific mix set.
		animationStateData.setDefaultMix(0.1f);

		return new ShrimpSharedData(skeletonData, fixtureDef, animationStateData, descriptor);
	}
}
