/*
 * Small enemy that runs at its target and blows up on contact or on death, with no wait for an
 * animation event. WALK steers the body toward the target. BURST removes the body and at once
 * deals gas damage within 1.5 units of where the maggot stood. No Spine listener is registered, so
 * event stays empty.
 */
package ru.selvilin.medved.enemies;

import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Event;

import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.enemies.shareddata.MaggotSharedData;
import ru.selvilin.medved.physic.PhysicUtils;

public class Maggot extends Enemy {
    private DefaultStateMachine<Maggot> fsm = new DefaultStateMachine<>(this);
    /**
     * Triggers within one unit; 1 squared is still 1.
     */
    private static final float explodeSqTargetDistance = 1f * 1f;
    private static final float explosionRadius = 1.5f;
    private final MaggotSharedData sharedData;

    public Maggot(EnemyGlobalSharedData enemySharedData) {
        super(enemySharedData, enemySharedData.maggotData, EnemyGlobalSharedData.EnemyType.Maggot);
        sharedData = (MaggotSharedData) this.enemyLocalData;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Skipped once super.act has pooled the maggot or BURST has removed its body, because body
        // is null then.
        if(!deletedFlag) fsm.update();
    }

    @Override
    public void init(float posX, float posY, String appearAnimation, PhysicUtils.Target target) {
        super.init(posX, posY, appearAnimation, target);
        fsm.setInitialState(MaggotState.WALK);
        // setInitialState does not call enter, so WALK's run animation is started here.
        fsm.getCurrentState().enter(this);
        // Random start offset within the run loop, so maggots spawned together, such as the three
        // from a hazard, don't animate in unison.
        animationState.update(animationState.getCurrent(0).getAnimation().getDuration()*MathUtils.random());
    }

    @Override
    protected void poolEntity() {
        EnemyController.poolMaggot(this);
    }

    @Override
    public void onDamage(float damage, Actor sender, PhysicUtils.DamageType damageType) {
        // Hits after the body is gone are ignored, so BURST is never entered a second time.
        if(deletedFlag) return;
        super.onDamage(damage, sender, damageType);
        if (hitPoint <= 0) {
            fsm.changeState(MaggotState.BURST);
        }
    }

    private enum MaggotState implements State<Maggot> {
        WALK {
            @Override
            public void enter(Maggot entity) {
                entity.animationState.setAnimation(0, entity.sharedData.maggotRunAnimation, true);
            }

            @Override
            public void update(Maggot entity) {
                entity.toTarget(entity.cachedVector);
                if (entity.targetSqDist <= explodeSqTargetDistance) {
                    entity.fsm.changeState(BURST);
                } else {
                    // The offset is normalized and then scaled, so the speed equals velocity at
                    // any distance: a gap of (0, 5) at velocity 3 gives (0, 3).
                    entity.cachedVector.nor().scl(entity.velocity);
                    entity.body.setLinearVelocity(entity.cachedVector);
                }
                entity.skeleton.setFlipX(entity.cachedVector.x > 0);
            }

            @Override
            public void exit(Maggot entity) {

            }

            @Override
            public boolean onMessage(Maggot entity, Telegram telegram) {
                return false;
            }
        },
        BURST {
            @Override
            public void enter(Maggot entity) {
                entity.animationState.setAnimation(0, entity.sharedData.maggotDeathAnimation, false);
                // removeBody runs first. It fills deathPlaceVector for the blast center and sets
                // deletedFlag, so if this maggot is among the targets, its onDamage returns early
                // instead of recursing.
                entity.removeBody();
                Array<PhysicUtils.Destructable> targets = PhysicUtils.getDestructableInRadius(entity.deathPlaceVector.x, entity.deathPlaceVector.y, explosionRadius);
                for (int i = 0; i < targets.size; i++) {
                    targets.get(i).onDamage(entity.damage, entity, PhysicUtils.DamageType.Gas);
                }
            }

            @Override
            public void update(Maggot entity) {
                if (entity.animationState.getCurrent(0).isComplete()) {
                    entity.removeActor();
                }
            }

            @Override
            public void exit(Maggot entity) {

            }

            @Override
            public boolean onMessage(Maggot entity, Telegram telegram) {
                return false;
            }
        }
    }

    @Override
    protected void event(Event e) {

    }
}
