/*
 * Exploding enemy driven by a gdx-ai state machine: it walks straight at its target and bursts
 * when it gets close or runs out of hit points. Entering BURST plays the burst animation and
 * detaches the body. The blast itself happens when a Spine event reaches event. That event shakes
 * the camera, deals gas damage around the spot where the body was, and queues three maggots with
 * the controller. The state machine runs only while deletedFlag is clear.
 */
package ru.selvilin.medved.enemies;

import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;

import ru.selvilin.medved.CameraController;
import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.enemies.shareddata.HazardSharedData;
import ru.selvilin.medved.physic.PhysicUtils;

public class Hazard extends Enemy {

    private DefaultStateMachine<Hazard> fsm = new DefaultStateMachine<>(this);
    private static final float explosionRadius = 2.5f;

    /**
     * The hazard bursts once its target is within 1.2 units, which is 1.44 when squared.
     */
    private static final float explodeSqTargetDistance = 1.2f * 1.2f;
    private final HazardSharedData sharedData;

    public Hazard(EnemyGlobalSharedData enemySharedData) {
        super(enemySharedData, enemySharedData.hazardData, EnemyGlobalSharedData.EnemyType.Hazard);
        sharedData = (HazardSharedData) this.enemyLocalData;
        // The constructor registers the Spine listener, so this hazard's animation events reach
        // event.
        addEventListener();
    }

    @Override
    protected void event(Event e) {
        CameraController.shake();
        // deathPlaceVector was filled when BURST removed the body; deletedFlag is already set, so
        // if this hazard lies inside the 2.5 radius its own onDamage returns early.
        Array<PhysicUtils.Destructable> targets = PhysicUtils.getDestructableInRadius(deathPlaceVector.x, deathPlaceVector.y, explosionRadius);
        for (int i = 0; i < targets.size; i++) {
            targets.get(i).onDamage(damage, this, PhysicUtils.DamageType.Gas);
        }

        // The maggots are queued, not created: they appear on the controller's next act, one unit
        // to the left, to the right and above the hazard.
        EnemyController.instance.spawnEnemy(getX() - 1, getY(), null, EnemyGlobalSharedData.EnemyType.Maggot);
        EnemyController.instance.spawnEnemy(getX() + 1, getY(), null, EnemyGlobalSharedData.EnemyType.Maggot);
        EnemyController.instance.spawnEnemy(getX(), getY() + 1, null, EnemyGlobalSharedData.EnemyType.Maggot);
    }

    @Override
    public void init(float posX, float posY, String appearAnimation, PhysicUtils.Target target) {
        super.init(posX, posY, appearAnimation, target);
        // setInitialState does not call enter, so the walk state's run animation is started by
        // hand.
        fsm.setInitialState(HazardState.WALK);
        fsm.getCurrentState().enter(this);
        // Jumps ahead by a random share of the loop, for example 0.4 of a 1 s run gives a 0.4 s
        // start, so hazards spawned together don't move in step.
        animationState.update(animationState.getCurrent(0).getAnimation().getDuration() * MathUtils.random());
    }

    @Override
    public void onDamage(float damage, Actor sender, PhysicUtils.DamageType damageType) {
        // Once the body is removed, further hits are ignored, which also keeps BURST from being
        // entered twice.
        if(deletedFlag) return;
        super.onDamage(damage, sender, damageType);
        if (hitPoint <= 0) {
            fsm.changeState(HazardState.BURST);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // super.act may already have pooled this hazard and cleared its body, so the state machine
        // is skipped then.
        if(!deletedFlag) fsm.update();
    }

    @Override
    protected void poolEntity() {
        EnemyController.poolHazard(this);
    }

    private enum HazardState implements State<Hazard> {
        APPEARING {
            @Override
            public void enter(Hazard entity) {
                Animation appearAnimation = entity.enemyLocalData.skeletonData.findAnimation("getOut");
                entity.animationState.setAnimation(0, appearAnimation, false);
            }

            @Override
            public void update(Hazard entity) {
                if (entity.targetSqDist <= explodeSqTargetDistance) {
                    entity.fsm.changeState(BURST);
                    return;
                }

                if (entity.animationState.getCurrent(0).isComplete()) {
                    entity.fsm.changeState(WALK);
                }

                entity.toTarget(entity.cachedVector);
                entity.skeleton.setFlipX(entity.cachedVector.x > 0);
            }

            @Override
            public void exit(Hazard entity) {

            }

            @Override
            public boolean onMessage(Hazard entity, Telegram telegram) {
                return false;
            }
        },
        WALK {
            @Override
            public void enter(Hazard entity) {
                entity.animationState.setAnimation(0, entity.sharedData.hazardRunAnimation, true);
            }

            @Override
            public void update(Hazard entity) {
                // targetSqDist was computed by Enemy.act earlier this frame; cachedVector is
                // refreshed here for steering. A target offset of (3, 4) at velocity 2 normalizes
                // to (0.6, 0.8) and becomes (1.2, 1.6).
                entity.toTarget(entity.cachedVector);
                if (entity.targetSqDist <= explodeSqTargetDistance) {
                    entity.fsm.changeState(BURST);
                } else {
                    entity.cachedVector.nor().scl(entity.velocity);
                    entity.body.setLinearVelocity(entity.cachedVector);
                }
                // The skeleton faces right when the target lies to the right.
                entity.skeleton.setFlipX(entity.cachedVector.x > 0);
            }

            @Override
            public void exit(Hazard entity) {

            }

            @Override
            public boolean onMessage(Hazard entity, Telegram telegram) {
                return false;
            }
        },
        BURST {
            @Override
            public void enter(Hazard entity) {
                entity.animationState.setAnimation(0, entity.sharedData.hazardBurstAnimation, false);
                // Takes the body out of physics and sets deletedFlag, which also stops act from
                // running the state machine.
                entity.removeBody();
            }

            @Override
            public void update(Hazard entity) {
                if (entity.animationState.getCurrent(0).isComplete()) {
                    entity.removeActor();
                }
            }

            @Override
            public void exit(Hazard entity) {

            }

            @Override
            public boolean onMessage(Hazard entity, Telegram telegram) {
                return false;
            }
        }
    }
}
