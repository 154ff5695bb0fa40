/*
 * Blends one animation, sampled at a fixed time, over a skeleton's current pose. The blend weight
 * ramps between 0 and 1 at one unit per second of delta. startMix and stopMix only set the ramp
 * direction; update moves the weight and applies the pose.
 */
package ru.selvilin.medved.enemies.boss;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;

public class SkeletonMixator {
    private float mixFactor = 0;
    private boolean mixUp = false;
    private Animation animation;
    private float ratioPoint;

    public void startMix() {
        mixUp = true;
    }

    public void stopMix() {
        mixUp = false;
    }

    public void update(float delta, Skeleton skeleton) {
        mixFactor += delta * (mixUp ? 1 : -1);
        // For example, after startMix from 0, a 0.25 s delta gives weight 0.25; the clamp keeps
        // the weight within 0 to 1. An animation must be set before the weight rises above 0.
        mixFactor = MathUtils.clamp(mixFactor, 0, 1);

        if (mixFactor > 0) {
            // The same value is passed as lastTime and time, so the pose is frozen at ratioPoint
            // and no events fire; mixFactor is the alpha over the current pose.
            animation.apply(skeleton, ratioPoint, ratioPoint, false, null, mixFactor, Animation.MixPose.current, Animation.MixDirection.in);
        }
    }

    public void setMixAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setRatioPoint(float ratioPoint) {
        this.ratioPoint = ratioPoint;
    }
}
