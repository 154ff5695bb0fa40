/*
 * Builds a boss actor from a JSON parameter file. It wires together a skeleton wrapper that
 * animates and draws it, a physics-body wrapper whose static circles follow skeleton bones, and a
 * phase-one strategy that drives its attacks. A finite state machine moves it from GIRL to
 * MUTATING once the target comes within 5 units, and then to PHASE_1 when the mutate animation
 * ends and the mutation delegate reports it. Each act call updates the state machine first, then
 * the skeleton pose, then the physics bodies, so the colliders copy the bone transforms computed
 * in the same frame.
 */
package ru.selvilin.medved.enemies.boss;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;

import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.physic.PhysicUtils;

public class Boss extends Actor implements PhysicUtils.Sortable {
    public SkeletonWrapper skeletonWrapper;
    public PhysicBodyWrapper physicBodyWrapper;
    private DefaultStateMachine<Boss> fsm;
    private Vector2 cachedVector = new Vector2();
    private PhysicUtils.Target target;
    private StrategyPhase1 strategyPhase1;

    public Boss(PhysicUtils.Target target, float posX, float posY, EnemyGlobalSharedData sharedData) {
        JsonReader jsonreader = new JsonReader();
        JsonValue jsonRoot = jsonreader.parse(Gdx.files.internal("enemies/boss/parameters.json"));
        JsonValue jsonColliders = jsonRoot.get("colliders");
        JsonValue jsonPhase1 = jsonRoot.get("phase1");

        this.target = target;
        physicBodyWrapper = new PhysicBodyWrapper();
        // This must run before SkeletonWrapper is built, because the monster skeleton is read
        // through the returned loader. That loader makes its region attachments the
        // Box2dAttachment instances that generateBodies looks for.
        AtlasAttachmentLoader atlasLoader = physicBodyWrapper.loadResources();

        skeletonWrapper = new SkeletonWrapper(posX, posY, sharedData.renderer, atlasLoader);
        strategyPhase1 = new StrategyPhase1(this, target, skeletonWrapper.getNeckBaseBone(), jsonPhase1);
        // Bodies can only be made after the monster skeleton exists. The strategy is passed as the
        // Destructable that the weak point's fixture carries while it is vulnerable.
        physicBodyWrapper.generateBodies(skeletonWrapper.getMonsterSkeleton(), strategyPhase1, jsonColliders);

        fsm = new DefaultStateMachine<Boss>(this);
        fsm.setInitialState(BossState.GIRL);
        // DefaultStateMachine.setInitialState does not call enter, so the initial state is entered
        // explicitly here.
        fsm.getCurrentState().enter(this);
        // The strategy is also passed here as the phase-one delegate, so hit and scream animation
        // ends reach it; the mutation end switches to PHASE_1, whose enter calls
        // strategyPhase1.onStart.
        skeletonWrapper.setDelegates(new SkeletonWrapper.SkeletonMutationDelegate() {
            @Override
            public void mutationEnded() {
                fsm.changeState(BossState.PHASE_1);
            }

            @Override
            public void deathEndedPhase1() {
                System.out.println("death ended");
            }
        }, strategyPhase1);

        setPosition(posX, posY);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // State logic runs before the skeleton update, so any animation it starts is applied in
        // the same frame; the physics update comes last so bodies follow the new bone pose.
        fsm.update();

        skeletonWrapper.update(delta);
        physicBodyWrapper.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The cast requires the stage to draw with a PolygonSpriteBatch; any other Batch throws
        // ClassCastException.
        skeletonWrapper.draw((PolygonSpriteBatch) batch);
    }

    @Override
    public float getHeightTag() {
        return 1f;
    }

    private enum BossState implements State<Boss> {
        GIRL() {
            @Override
            public void enter(Boss entity) {

            }

            @Override
            public void update(Boss entity) {
                // Comparing the squared distance with 25 means a 5-unit radius without a square
                // root; a target offset by (3, 4) gives 9 + 16 = 25 and triggers the mutation.
                if (entity.getTargetDist2() <= 25f) {
                    entity.fsm.changeState(MUTATING);
                }
            }

            @Override
            public void exit(Boss entity) {

            }

            @Override
            public boolean onMessage(Boss entity, Telegram telegram) {
                return false;
            }
        },
        MUTATING() {
            @Override
            public void enter(Boss entity) {
                entity.skeletonWrapper.startMutating();
            }

            @Override
            public void update(Boss entity) {

            }

            @Override
            public void exit(Boss entity) {

            }

            @Override
            public boolean onMessage(Boss entity, Telegram telegram) {
                return false;
            }
        },
        PHASE_1() {
            @Override
            public void enter(Boss entity) {
                entity.strategyPhase1.onStart();
            }

            @Override
            public void update(Boss entity) {
                // State.update gets no time step, so the shared PhysicExtension.delta is read
                // instead of act's delta.
                entity.strategyPhase1.update(PhysicExtension.delta);
            }

            @Override
            public void exit(Boss entity) {

            }

            @Override
            public boolean onMessage(Boss entity, Telegram telegram) {
                return false;
            }
        }
    }

    private float getTargetDist2() {
        // Fills cachedVector with the target position and subtracts the actor position, which the
        // constructor set to the spawn point, giving the squared distance.
        return target.getTargetPosition(cachedVector).sub(getX(), getY()).len2();
    }

    public interface Strategy extends PhysicUtils.Destructable {
        public void onStart();

        public void update(float delta);
    }
}
