/*
 * Drives one shrimp enemy through a libGDX AI state machine whose states pick Spine animations,
 * steer the Box2D body and switch on animation completion or distance to the target. act() steps
 * the machine each frame until the entity is deleted. Animation events call event(), which applies
 * damage on the "hit" key frame. onDamage() either sends a shrimp with no hit points into a single
 * mutation, restoring full health, or into DEATH. init() resets skin, mutation and starting state
 * when the entity is reused.
 */
package ru.selvilin.medved.enemies;

import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skin;

import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.enemies.shareddata.ShrimpSharedData;
import ru.selvilin.medved.physic.PhysicUtils;

public class Shrimp extends Enemy {
    // contsants
    protected static final float attackSqrDist = 1.2f * 1.2f;

    // visual states
    private enum ShrimpState implements State<Shrimp> {
        /**
         * Plays the one-shot getOut animation. The shrimp only turns toward the target here; its
         * velocity is not set.
         */
        APPEARING {
            @Override
            public void enter(Shrimp entity) {
                Animation appearAnimation = entity.enemyLocalData.skeletonData.findAnimation("getOut");
                entity.animationState.setAnimation(0, appearAnimation, false);
            }

            @Override
            public void update(Shrimp entity) {
                // Reach is checked first, so a target already within 1.2 units cuts the appearance
                // short.
                if (entity.targetSqDist <= attackSqrDist) {
                    entity.fsm.changeState(ATTACK);
                    return;
                }

                // There is no return after switching to WALK, so the facing below still runs this
                // frame.
                if (entity.animationState.getCurrent(0).isComplete()) entity.fsm.changeState(WALK);
                entity.toTarget(entity.cachedVector);
                // The skeleton is flipped when the target lies to the right (positive x).
                entity.skeleton.setFlipX(entity.cachedVector.x > 0);
            }

            @Override
            public void exit(Shrimp entity) {
            }

            @Override
            public boolean onMessage(Shrimp entity, Telegram telegram) {
                return false;
            }
        },

        WALK {
            @Override
            public void enter(Shrimp entity) {
                // The run animation loops, and its mutated variant is used once the shrimp has
                // mutated.
                entity.animationState.setAnimation(0, entity.mutated ?
                    entity.sharedData.shrimpRunAnimationM : entity.sharedData.shrimpRunAnimation, true);
            }

            @Override
            public void update(Shrimp entity) {
                if (entity.targetSqDist <= attackSqrDist) {
                    entity.fsm.changeState(ATTACK);
                    return;
                }
                entity.toTarget(entity.cachedVector);
                // The direction is scaled to the walking speed. For example, an offset of (3, 4)
                // with velocity 2 gives (1.2, 1.6).
                entity.cachedVector.nor().scl(entity.velocity);
                entity.body.setLinearVelocity(entity.cachedVector);
                entity.skeleton.setFlipX(entity.cachedVector.x > 0);
            }

            @Override
            public void exit(Shrimp entity) {
            }

            @Override
            public boolean onMessage(Shrimp entity, Telegram telegram) {
                return false;
            }
        },

        DEATH {
            @Override
            public void enter(Shrimp entity) {
                Array<Animation> deathAnimationArray = entity.mutated ?
                    entity.sharedData.shrimpDeathAnimationsM : entity.sharedData.shrimpDeathAnimations;

                // MathUtils.random(int) includes its bound, so every death animation in the array
                // can be chosen.
                Animation animation = deathAnimationArray.get(MathUtils.random(deathAnimationArray.size - 1));
                entity.animationState.setAnimation(0, animation, false);
            }

            @Override
            public void update(Shrimp entity) {
                // The actor is removed only after the death animation has finished; onDamage has
                // already removed the body.
                if (entity.animationState.getCurrent(0).isComplete()) entity.removeActor();
            }

            @Override
            public void exit(Shrimp entity) {
            }

            @Override
            public boolean onMessage(Shrimp entity, Telegram telegram) {
                return false;
            }
        },

        ATTACK {
            @Override
            public void enter(Shrimp entity) {
                // Stops the shrimp; nothing sets its velocity during the swing.
                entity.makeUnmovable(true);
                // play animation
                entity.animationState.setAnimation(0, entity.mutated ?
                    entity.sharedData.shrimpAttackAnimationM : entity.sharedData.shrimpAttackAnimation, false);
            }

            @Override
            public void update(Shrimp entity) {
                if (entity.animationState.getCurrent(0).isComplete()) {
                    // Reach is measured again after the swing. Changing from ATTACK to ATTACK runs
                    // exit() and then enter(), which restarts the animation and stops the body again.
                    if (entity.toTarget(entity.cachedVector).len2() <= attackSqrDist) {
                        entity.toTarget(entity.cachedVector);
                        entity.skeleton.setFlipX(entity.cachedVector.x > 0);
                        entity.fsm.changeState(ATTACK);
                    } else entity.fsm.changeState(WALK);
                }
            }

            @Override
            public void exit(Shrimp entity) {
                entity.makeUnmovable(false);
            }

            @Override
            public boolean onMessage(Shrimp entity, Telegram telegram) {
                return false;
            }
        },

        MUTATE {
            @Override
            public void enter(Shrimp entity) {
                // Clears WALK's last velocity, so the body stands still while it mutates.
                entity.body.setLinearVelocity(Vector2.Zero);
                // The mutation animation plays once; when it completes, update() returns to WALK,
                // whose enter() now picks the mutated run.
                entity.animationState.setAnimation(0, entity.sharedData.shrimpMutateAnimation, false);
                entity.makeUnmovable(true);
            }

            @Override
            public void update(Shrimp entity) {
                if (entity.animationState.getCurrent(0).isComplete()) entity.fsm.changeState(WALK);
            }

            @Override
            public void exit(Shrimp entity) {
                entity.makeUnmovable(false);
            }

            @Override
            public boolean onMessage(Shrimp entity, Telegram telegram) {
                return false;
            }
        }
    }

    // constants
    private static final String hitEventName = "hit";

    // fields
    private DefaultStateMachine<Shrimp> fsm = new DefaultStateMachine<>(this);
    /**
     * Set by onDamage and cleared by init. It selects the M animation variants and lets a hit land
     * at any distance.
     */
    private boolean mutated;

    final private ShrimpSharedData sharedData;

    public Shrimp(EnemyGlobalSharedData enemySharedData) {
        super(enemySharedData, enemySharedData.shrimpData, EnemyGlobalSharedData.EnemyType.Shrimp);

        // The per-type data handed to the superclass is a ShrimpSharedData for shrimps, so the
        // cast exposes its animation lists.
        sharedData = (ShrimpSharedData)enemyLocalData;
        // Registers event() for Spine animation events; the attack's "hit" key frame reaches it
        // this way.
        addEventListener();
    }

    @Override
    protected void event(Event e) {
        if (e.toString().equals(hitEventName)) {
            toTarget(cachedVector);
            // An unmutated shrimp deals damage only if the target is still within reach at the hit
            // frame, so stepping away during the swing avoids it.
            if (mutated || cachedVector.len2() <= attackSqrDist) {
                ((PhysicUtils.Destructable)target).onDamage(damage, this, PhysicUtils.DamageType.Physic);
            }
        }
    }

    @Override
    public void init(float posX, float posY, String appearAnimation, PhysicUtils.Target target) {
        super.init(posX, posY, appearAnimation, target);

        Array<Skin> skins = sharedData.shrimpSkins;
        // A random skin is chosen each time the entity is initialised, including when it is reused
        // from the pool.
        skeleton.setSkin(skins.get(MathUtils.random(skins.size - 1)));
        mutated = false;
        if (appearAnimation == null) {
            // setInitialState does not call enter(), so enter() is called by hand to start the run
            // animation.
            fsm.setInitialState(ShrimpState.WALK);
            fsm.getCurrentState().enter(this);
            // Advances the new loop to a random point in its cycle. For example, with a duration
            // of 0.8 s and a random value of 0.5, it starts 0.4 s in.
            animationState.update(animationState.getCurrent(0).getAnimation().getDuration() *
                MathUtils.random());
        }
        else {
            fsm.changeState(ShrimpState.APPEARING);
            fsm.getCurrentState().enter(this);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Once the entity is flagged as deleted, the state machine stops.
        if (!deletedFlag) fsm.update();
    }

    @Override
    public void onDamage(float damage, Actor sender, PhysicUtils.DamageType damageType) {
        if (deletedFlag) return;

        super.onDamage(damage, sender, damageType);
        if (hitPoint <= 0) {
            // An unmutated shrimp mutates on half of its deaths, getting full hit points again. A
            // mutated shrimp always dies.
            if (!mutated && !MathUtils.randomBoolean()) {
                hitPoint = maxHitpoints;
                mutated = true;
                fsm.changeState(ShrimpState.MUTATE);
            }
            else {
                fsm.changeState(ShrimpState.DEATH);
                // The body goes away at once, so the death animation plays with nothing left to
                // collide with.
                removeBody();
            }
        }
    }

    @Override
    protected void poolEntity() {
        EnemyController.poolShrimp(this);
    }
}
