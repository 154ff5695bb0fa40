/*
 * Wraps a Spine skeleton for the bear hero: the constructor loads the skeleton, its animations,
 * two bones and the "Bear" skin, and `update` then advances and poses it each frame. Track 0 of
 * the animation state carries idle, run, death and dodge. Reload and weapon-change animations are
 * set on track 1 but are also applied by hand, with their own timers, so they can fade out and
 * report their end. The aiming pose is applied every frame from the aim angle. Ends, and the step
 * and weaponChange Spine events, are reported through the delegate, and the bone getters give
 * world positions that are only current after `update`.
 */
package ru.selvilin.medved.hero;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class SkeletonWrapper implements Disposable {

    /**
     * Kinds of notices sent to the delegate; Step and WeaponChange come from Spine events in the
     * listener, the other three are raised by the timers in update.
     */
    public enum SkeletonEventType
    {
        Step,
        WeaponChange,
        WeaponChangeAnimationEnded,
        WeaponReloadAnimationEnded,
        DodgeEnded
    }

    public enum WeaponSlot{
        /**
         * Each value is the Spine slot name passed to setAttachment by setWeaponInSlot.
         */
        Main("Weapon"),
        Backpack("SecondWeapon"),
        Pants("SecondPistol");


        public final String value;

        private WeaponSlot(String name){
            this.value = name;
        }
    }

    public interface SkeletonEventsDelegate{
        void gotEvent(SkeletonEventType type);
    }

    private SkeletonEventsDelegate delegate;

    //skeleton objects
    private SkeletonRenderer renderer;
    private Skeleton skeleton;
    private AnimationState animationState;

    private Animation idleAnimation;
    private Animation runAnimation;
    private Animation runBackwardAnimation;
    private Animation aimingRifleAnimation;
    private Animation aimingPistolAnimation;
    /**
     * Must be set through setAimingAnimation before the first update, because update applies it
     * unconditionally unless the death animation is playing.
     */
    private Animation curAimingAnimation; //current aiming animation

    private Animation reloadAnimation;

    private Animation deathAnimation;

    private Animation dodgeAnimation;

    private Animation changeRifleAnimation;
    private Animation changePistonAnimation;
    /**
     * Chosen by setChangeWeaponAnimation; it must be set before playChangeWeaponAnimation or
     * update.
     */
    private Animation curChangeAnimation;

    private Bone shotBone;
    private Bone shellBone;

    //reload animation fields
    private Float reloadTime = null;

    //weapon change animation
    private Float changeTime = null;

    //death animation field
    private boolean deathAminationPlaying = false;

    //dodge animation
    private Float dodgeTime = null;

    private final float dodgeFlipDelay = 0.1f;
    /**
     * Dodge animation length minus dodgeFlipDelay, so DodgeEnded fires early; a 0.6 s dodge would
     * end after 0.5 s.
     */
    private final float DODGE_TIME;


    //constructor which open skeleton and create stuff
    public SkeletonWrapper(SkeletonEventsDelegate delegat){
        renderer = new SkeletonRenderer();
        TextureAtlas atlas = ResourceManager.getHeroAtlas();
        SkeletonJson json = new SkeletonJson(atlas);
        // Scales the Spine setup coordinates into world units, so bone positions and skeleton
        // position share the world space.
        json.setScale(GameStage.SCREEN_TO_WORLD);

        SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("enemies/bear.json"));
        skeleton = new Skeleton(skeletonData);

        deathAnimation = skeletonData.findAnimation("death");
        dodgeAnimation = skeletonData.findAnimation("dodge");
        reloadAnimation = skeletonData.findAnimation("reload");
        aimingRifleAnimation = skeletonData.findAnimation("aiming");
        aimingPistolAnimation = skeletonData.findAnimation("aimingPistols");
        idleAnimation = skeletonData.findAnimation("idle");
        runAnimation = skeletonData.findAnimation("run");
        runBackwardAnimation = skeletonData.findAnimation("runBack");
        changeRifleAnimation = skeletonData.findAnimation("weaponChange");
        changePistonAnimation = skeletonData.findAnimation("pistolChange");

        AnimationStateData animationStateData = new AnimationStateData(skeletonData);
        animationState = new AnimationState(animationStateData);
        // Every change on a track blends over 0.1 s unless a pair has its own mix.
        animationStateData.setDefaultMix(0.1f);

        shotBone = skeleton.findBone("ShotSpot");
        // The shell bone is the weapon bone itself, so ejected shells start at the gun's origin.
        shellBone = skeleton.findBone("Weapon");

        //set base skin
        Skin skin = skeletonData.findSkin("Bear");
        skeleton.setSkin(skin);

        delegate = delegat;

        DODGE_TIME = dodgeAnimation.getDuration() - dodgeFlipDelay;

        //add listener for catching step and changeWeapon events
        animationState.addListener(new AnimationState.AnimationStateAdapter(){
            @Override
            public void event(AnimationState.TrackEntry entry, Event e) {
                // Compares the event's string form against the event names; any other Spine event
                // is ignored.
                String eventString = e.toString();
                if(eventString.equals("step")){
                    delegate.gotEvent(SkeletonEventType.Step);
                }else if(eventString.equals("weaponChange")){
                    delegate.gotEvent(SkeletonEventType.WeaponChange);
                }
            }
        });
    }

    //update animations and skeleton itself
    public void update(float delta, float aimingAngle, float positionX, float positionY, boolean flipped){
        // The state is advanced and applied first so that the manual layers below are blended over
        // the track results.
        animationState.update(delta); //update animation state
        animationState.apply(skeleton); //apply animations

        // Once dying, aiming, reload, change, dodge, flip and position are all skipped, so the
        // skeleton stays where and as it was when death started.
        if(deathAminationPlaying){
            skeleton.updateWorldTransform(); //update armature
            return; //return early, no more animations will be applied
        }
        //applying aiming animation
        float homoAngle = ZimUtils.vectoAngleToHomoAnge(aimingAngle);
        curAimingAnimation.apply(skeleton, homoAngle, homoAngle, true, null, 1f, Animation.MixPose.current, Animation.MixDirection.in);

        if(dodgeTime != null){
            dodgeTime += delta;
            if(dodgeTime >= DODGE_TIME){
                dodgeTime = null;
                delegate.gotEvent(SkeletonEventType.DodgeEnded);
            }
        }

        if(reloadTime != null){
            // The factor is taken before the time grows, so the end check below sees the previous
            // frame's value and the reload ends one frame after passing its duration.
            float animationFactor = reloadTime / reloadAnimation.getDuration();
            // Full weight until the last tenth of the animation, then a linear fade: at factor
            // 0.95 the alpha is min(0.05 × 10, 1) = 0.5.
            float alpha = Math.min((1.f - animationFactor) * 10f, 1.f); //fade the reload animation out near its end
            reloadTime += delta;
            reloadAnimation.apply(skeleton, reloadTime, reloadTime, true, null, alpha, Animation.MixPose.current, Animation.MixDirection.in);
            if(animationFactor >= 1.f){
                // Clearing track 1 stops the state from also playing the reload once the manual
                // timer is done.
                animationState.clearTrack(1);
                reloadTime = null;
                delegate.gotEvent(SkeletonEventType.WeaponReloadAnimationEnded);
            }
        }

        if(changeTime != null){
            // Same fade and end rule as the reload block, measured against whichever change
            // animation was selected.
            float animationFactor = changeTime / curChangeAnimation.getDuration();
            float alpha = Math.min((1.f - animationFactor) * 10f, 1.f); //fade the change animation out near its end
            changeTime += delta;
            curChangeAnimation.apply(skeleton, changeTime, changeTime, true, null, alpha, Animation.MixPose.current, Animation.MixDirection.in);
            if(animationFactor >= 1.f){
                animationState.clearTrack(1);
                changeTime = null;
                delegate.gotEvent(SkeletonEventType.WeaponChangeAnimationEnded);
            }
        }


        skeleton.setFlipX(flipped); //flip skeleton depending on char flag
        skeleton.setPosition(positionX, positionY); //move skeleton to char position
        skeleton.updateWorldTransform(); //update armature
    }

    //draw itself
    public void draw(Batch batch, Color color){
        // The color also carries alpha, so callers can fade the whole hero through it.
        skeleton.setColor(color); //set color
        // The batch must really be a PolygonSpriteBatch, or this cast throws.
        renderer.draw((PolygonSpriteBatch)batch, skeleton); //draw
    }

    public void setAimingAnimation(boolean isPistol){
        curAimingAnimation = isPistol ? aimingPistolAnimation : aimingRifleAnimation;
    }
    public void setChangeWeaponAnimation(boolean isPistol){
        curChangeAnimation = isPistol ? changePistonAnimation : changeRifleAnimation;
    }
    public void playReloadAnimation(){
        // Starts from the beginning on track 1, replacing any weapon change still there; the
        // manual timer restarts at zero.
        animationState.setAnimation(1, reloadAnimation, false);
        reloadTime = 0f;
    }

    public void playChangeWeaponAnimation(){
        animationState.setAnimation(1, curChangeAnimation, false);
        changeTime = 0f;
    }

    public void playDeathAmimation(){
        animationState.setAnimation(0, deathAnimation, false);
        // Track 1 is cleared and the death flag makes update stop applying the manual layers.
        animationState.clearTrack(1);
        deathAminationPlaying = true;
    }

    public void playDodgeAnimation(){
        // Replaces the moving animation on track 0; a later setMovingAnimation call would replace
        // the dodge in turn, while the dodge timer keeps running.
        animationState.setAnimation(0, dodgeAnimation, false);
        dodgeTime = 0f;
    }

    public void setWeaponInSlot(WeaponSlot slot, String spineAttachment){
        skeleton.setAttachment(slot.value, spineAttachment);
    }

    public void setMovingAnimation(Hero.HeroMovingState heroState){
        switch (heroState){
            // Each case restarts its looping animation on track 0, blended by the default mix; any
            // other state leaves track 0 as it is.
            case IDLE:
                animationState.setAnimation(0, idleAnimation, true);
                break;
            case RUN:
                animationState.setAnimation(0, runAnimation, true);
                break;
            case RUN_BACWARD:
                animationState.setAnimation(0, runBackwardAnimation, true);
                break;
        }
    }

    @Override
    public void dispose() {
        //nothing is disposed here, only the delegate reference is dropped
        delegate = null;
    }

    /**
     * Reload, change and dodge states are read from whether their timers are null, so they flip
     * back in the update that finishes them.
     */
    public boolean isReloading(){
        return reloadTime != null;
    }

    public boolean isChangingWeapon(){
        return changeTime != null;
    }

    public boolean isDying(){
        return deathAminationPlaying;
    }

    public boolean isDodging() {
        return dodgeTime != null;
    }

    /**
     * Goes from 0 towards 1 over the dodge; call it only while isDodging is true, since a null
     * timer cannot be unboxed.
     */
    public float getDodgingFactor(){
        return dodgeTime / DODGE_TIME;
    }


    //GETTERS FOR SOME COOL BONES
    public float getShotSpotX(){
        return shotBone.getWorldX();
    }
    public float getShotSpotY(){
        return shotBone.getWorldY();
    }

    public float getShellSpotX(){
        return shellBone.getWorldX();
    }
    public float getShellSpotY(){
        return shellBone.getWorldY();
    }
}
