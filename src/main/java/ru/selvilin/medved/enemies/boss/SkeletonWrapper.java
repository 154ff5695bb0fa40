/*
 * Holds two Spine skeletons, a girl form and a monster form, each with its own animation state,
 * and switches from the first to the second when mutating. update advances and applies the active
 * animation state, layers the mixator's directional pose on top, then recomputes the world
 * transforms that the physics bodies read. A listener on the monster state turns animation end
 * events into delegate calls: hit and scream ends go to the phase-one delegate, and mutate and
 * death ends go to the mutation delegate. A "hit_direction" event starts the directional blend.
 */
package ru.selvilin.medved.enemies.boss;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class SkeletonWrapper {
    private Skeleton girlSkeleton;
    private Skeleton monsterSkeleton;
    private Skeleton skeleton;
    private SkeletonRenderer renderer;
    private AnimationState girlAnimationState;
    private AnimationState monsterAnimationState;
    private AnimationState animationState;
    private Animation mutateAnimation;
    private Animation idlePhase1;
    private Animation hitPhase1;
    private Animation rotationPhase1;
    private Animation screamPhase1;
    private Animation deathPhase1;
    private SkeletonMixator mixator = new SkeletonMixator();
    private SkeletonPhase1Delegate delegatePhase1;
    private SkeletonMutationDelegate delegateMutation;

    public SkeletonWrapper(float posX, float posY, SkeletonRenderer renderer, AtlasAttachmentLoader atlasLoader) {
        this.renderer = renderer;
        SkeletonJson girlJson = new SkeletonJson(ResourceManager.getBossAtlases()[0]);
        // The scale converts skeleton units from the exported file into world units.
        girlJson.setScale(GameStage.SCREEN_TO_WORLD);
        SkeletonData girlsSkeletonData = girlJson.readSkeletonData(Gdx.files.internal("enemies/boss/girl.json"));
        girlSkeleton = new Skeleton(girlsSkeletonData);
        AnimationStateData girlAnimationStateData = new AnimationStateData(girlsSkeletonData);
        girlAnimationState = new AnimationState(girlAnimationStateData);
        girlAnimationState.setAnimation(0, "idle", true);
        girlSkeleton.setPosition(posX, posY);
        girlSkeleton.setColor(new Color(0f, 0f, 0f, 1f));

        // Reading through the given loader makes the monster's region attachments Box2dAttachment
        // instances, which PhysicBodyWrapper turns into bodies.
        SkeletonJson monsterJson = new SkeletonJson(atlasLoader);
        monsterJson.setScale(GameStage.SCREEN_TO_WORLD);
        SkeletonData monsterSkeletonData = monsterJson.readSkeletonData(Gdx.files.internal("enemies/boss/bossgirl.json"));

        monsterSkeleton = new Skeleton(monsterSkeletonData);
        AnimationStateData monsterAnimationStateData = new AnimationStateData(monsterSkeletonData);
        // Monster animations crossfade over 0.3 seconds unless a pair has its own mix.
        monsterAnimationStateData.setDefaultMix(0.3f);
        monsterAnimationState = new AnimationState(monsterAnimationStateData);
        mutateAnimation = monsterSkeletonData.findAnimation("mutate");
        idlePhase1 = monsterSkeletonData.findAnimation("1_idle");
        hitPhase1 = monsterSkeletonData.findAnimation("1_hit");
        screamPhase1 = monsterSkeletonData.findAnimation("1_scream");
        deathPhase1 = monsterSkeletonData.findAnimation("1_death");
        rotationPhase1 = monsterSkeletonData.findAnimation("1_hit_direction");
        monsterSkeleton.setPosition(posX, posY);
        monsterSkeleton.setColor(new Color(0f, 0f, 0f, 1f));

        // The girl form is active first, so update and draw touch only it until startMutating
        // swaps the references.
        skeleton = girlSkeleton;
        animationState = girlAnimationState;

        monsterAnimationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                // A Spine event's toString gives its name; the event starts the blend ramp so the
                // aimed pose fades in during the hit.
                if (event.toString().equals("hit_direction")) {

                    mixator.startMix();
                }
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {
                Animation endedAnimation = entry.getAnimation();

                if (endedAnimation == hitPhase1) {
                    delegatePhase1.hitEnded();
                    // The ramp is reversed here, so the aimed pose fades out after the hit.
                    mixator.stopMix();
                } else if (endedAnimation == screamPhase1) {
                    delegatePhase1.screamEnded();
                } else if (endedAnimation == mutateAnimation) {
                    delegateMutation.mutationEnded();
                } else if (endedAnimation == deathPhase1) {
                    delegateMutation.deathEndedPhase1();
                }
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {

            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {

            }
        });
    }

    public void update(float delta) {
        // The animation pose is applied first, the mixator overlays it, and world transforms are
        // recomputed last so bones reflect both.
        animationState.update(delta);
        animationState.apply(skeleton);
        mixator.update(delta, skeleton);
        skeleton.updateWorldTransform();
    }

    public void draw(PolygonSpriteBatch batch) {
        renderer.draw(batch, skeleton);
    }

    public void startMutating() {
        mixator.setMixAnimation(rotationPhase1);
        // After this swap the girl skeleton is no longer updated or drawn.
        skeleton = monsterSkeleton;
        animationState = monsterAnimationState;
        animationState.setAnimation(0, mutateAnimation, false);
        // Idle is queued on the same track after mutate, so the mutate entry ends when idle takes
        // over and mutationEnded fires.
        animationState.addAnimation(0, idlePhase1, true, 0);
    }

    public void startDeathPhase1() {
        animationState.setAnimation(0, deathPhase1, false);
    }

    public void makeStrikePhase1(float angle) {
        // The angle comes from Vector2.angle, in degrees from 0 to 360; 90 maps to 1, 180 to 0.5
        // and 270 to 0, and angles outside that range clamp. The result is the time at which the
        // rotation animation is sampled.
        float homoFactor = MathUtils.clamp(1 - (angle - 90) / 180f, 0f, 1f);
        mixator.setRatioPoint(homoFactor);
        animationState.setAnimation(0, hitPhase1, false);
        animationState.addAnimation(0, idlePhase1, true, 0);
    }

    public void makeScreamPhase1() {
        animationState.setAnimation(0, screamPhase1, false);
        animationState.addAnimation(0, idlePhase1, true, 0);
    }

    public void setDelegates(SkeletonMutationDelegate delegateMutation, SkeletonPhase1Delegate delegatePhase1) {
        this.delegateMutation = delegateMutation;
        this.delegatePhase1 = delegatePhase1;
    }

    public Bone getNeckBaseBone() {
        // The strategy measures the strike angle from this bone's world position.
        return monsterSkeleton.findBone("Neck01");
    }

    public Skeleton getMonsterSkeleton() {
        return monsterSkeleton;
    }

    public interface SkeletonMutationDelegate {
        public void mutationEnded();

        public void deathEndedPhase1();
    }

    public interface SkeletonPhase1Delegate {
        public void screamEnded();

        public void hitEnded();
    }
}
