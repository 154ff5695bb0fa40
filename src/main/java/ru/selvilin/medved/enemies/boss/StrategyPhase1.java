/*
 * Runs phase one of the boss fight. After a random idle delay the boss strikes toward the target a
 * random number of times, then screams, and only during the scream can the head weak point take
 * damage. Each action is a one-shot Timer task. The next task is scheduled only when
 * SkeletonWrapper reports the end of the hit or scream animation through hitEnded or screamEnded,
 * so one action follows another. Damage lowers life; at zero or below, the death animation starts,
 * phase-one bodies are removed and no more actions are scheduled.
 */
package ru.selvilin.medved.enemies.boss;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.Bone;

import ru.selvilin.medved.VisualEffectsController;
import ru.selvilin.medved.physic.PhysicUtils;

public class StrategyPhase1 implements Boss.Strategy, PhysicUtils.Destructable, SkeletonWrapper.SkeletonPhase1Delegate {
    private Boss entity;
    private PhysicUtils.Target target;
    private Bone center;
    private Vector2 cachedVector = new Vector2();
    private final float idleMinTime;
    private final float idleMaxTime;
    private Timer timer;
    private float life;
    private int strikesBeforeHit;
    private final int minStrikes;
    private final int maxStrikes;

    public StrategyPhase1(Boss entity, PhysicUtils.Target target, Bone center, JsonValue json) {
        idleMinTime = json.getFloat("min_action_delay");
        idleMaxTime = json.getFloat("max_action_delay");
        life = json.getFloat("life_amount");
        minStrikes = json.getInt("min_strikes_amount");
        maxStrikes = json.getInt("max_strikes_amount");

        this.entity = entity;
        this.target = target;
        this.center = center;
        timer = new Timer();
    }

    @Override
    public void onStart() {
        // Phase one opens with collisions on and the weak point protected.
        entity.physicBodyWrapper.setTransparent(false);
        entity.physicBodyWrapper.setInvincible(true);
        // MathUtils.random(int, int) includes both bounds.
        strikesBeforeHit = MathUtils.random(minStrikes, maxStrikes);
        doSomethingInTime();
    }

    @Override
    public void update(float delta) {

    }

    private void doSomethingInTime() {
        // Once life is spent, the action cycle stops, because hitEnded and screamEnded pass
        // through this check.
        if (life <= 0) {
            return;
        }

        Timer.Task task = new Timer.Task() {
            @Override
            public void run() {
                if (strikesBeforeHit > 0) {
                    strikesBeforeHit--;
                    target.getTargetPosition(cachedVector);
                    float x = center.getWorldX();
                    float y = center.getWorldY();
                    // Vector2.angle gives degrees counterclockwise from +x for the vector from the
                    // neck bone to the target, which makeStrikePhase1 maps to a sample time.
                    float angle = cachedVector.sub(x, y).angle();
                    entity.skeletonWrapper.makeStrikePhase1(angle);
                } else {
                    // The strike count is rerolled for the next cycle, and the weak point is
                    // opened before the scream; screamEnded closes it again.
                    strikesBeforeHit = MathUtils.random(minStrikes, maxStrikes);
                    entity.physicBodyWrapper.setInvincible(false);
                    entity.skeletonWrapper.makeScreamPhase1();
                }
            }
        };

        // The delay is a uniform random number of seconds between the JSON minimum and maximum.
        timer.scheduleTask(task, MathUtils.random(idleMinTime, idleMaxTime));
    }

    @Override
    public void onDamage(float damage, Actor sender, PhysicUtils.DamageType damageType) {
        entity.physicBodyWrapper.getWeakPointPosition(cachedVector);
        // Blood appears at a random point within 0.3 units of the weak point on each axis, rotated
        // by the sender's rotation.
        float xBlood = MathUtils.random(cachedVector.x - 0.3f, cachedVector.x + 0.3f);
        float yBlood = MathUtils.random(cachedVector.y - 0.3f, cachedVector.y + 0.3f);
        VisualEffectsController.showBlood(xBlood, yBlood, sender.getRotation());

        life -= damage;

        if (life <= 0) {
            entity.skeletonWrapper.startDeathPhase1();
            entity.physicBodyWrapper.removeBodiesPhase1();
        }
    }

    @Override
    public void screamEnded() {
        entity.physicBodyWrapper.setInvincible(true);
        doSomethingInTime();
    }

    @Override
    public void hitEnded() {
        doSomethingInTime();
    }
}
