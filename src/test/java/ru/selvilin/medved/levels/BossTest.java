/*
 * Plays the BOSS level and checks the boss through its private state read by reflection: the Spine
 * skeleton shown, the animation on track 0, the state machine's current state, the strike pose's
 * mix values and the Box2D bodies tied to its skeleton's slots. One test walks the hero up until
 * the girl turns into the monster, then counts strikes up to the first scream and checks each
 * strike's pose against the hero's angle. The other aims at the tie, checks that shots only spark
 * while it is closed, reloads, and fires through a scream to the death animation, then checks
 * which bodies leave the world. Each test gets a fresh GameDriver that is closed afterwards.
 */
package ru.selvilin.medved.levels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.selvilin.medved.GameDriver.field;
import static ru.selvilin.medved.levels.StreetLevelsTest.moveHero;
import static ru.selvilin.medved.levels.StreetLevelsTest.startLevel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.concurrent.Callable;

import ru.selvilin.medved.GameDriver;
import ru.selvilin.medved.enemies.boss.Boss;
import ru.selvilin.medved.enemies.boss.SkeletonMixator;
import ru.selvilin.medved.enemies.boss.SkeletonWrapper;
import ru.selvilin.medved.hero.Hero;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class BossTest {
    private GameDriver game;

    @BeforeEach
    void start() throws Exception {
        game = new GameDriver();
    }

    @AfterEach
    void stop() throws Exception {
        game.close();
    }

    private static String animation(SkeletonWrapper wrapper) throws Exception {
        AnimationState.TrackEntry entry = ((AnimationState) field(wrapper, "animationState")).getCurrent(0);
        // An empty string when track 0 has no entry, so callers compare names without a null
        // check.
        return entry == null ? "" : entry.getAnimation().getName();
    }

    /** The scream plays, or still blends out into the idle after it. */
    private static boolean screaming(SkeletonWrapper wrapper) throws Exception {
        AnimationState.TrackEntry entry = ((AnimationState) field(wrapper, "animationState")).getCurrent(0);
        // Unlike animation, this expects track 0 to have an entry; it also counts the moments
        // while the scream is still being mixed out into the next animation.
        return entry.getAnimation().getName().equals("1_scream")
                || entry.getMixingFrom() != null && entry.getMixingFrom().getAnimation().getName().equals("1_scream");
    }

    private static String state(Boss boss) throws Exception {
        return ((DefaultStateMachine<?>) field(boss, "fsm")).getCurrentState().toString();
    }

    /** The body holding the monster's slot of the name. */
    private static Body body(Boss boss, String slot) throws Exception {
        Skeleton monster = boss.skeletonWrapper.getMonsterSkeleton();
        // Each body is read from the private body field of the attachment in the monster
        // skeleton's named slot.
        return (Body) field(monster.findSlot(slot).getAttachment(), "body");
    }

    private static Fixture tie(Boss boss) throws Exception {
        // The head weak point's fixture; its user data is null while the tie is closed.
        return (Fixture) field(field(boss.physicBodyWrapper, "headWeakPoint"), "fixture");
    }

    @Test
    void theGirlMutatesAsTheHeroNearsThenStrikesTowardHimAndScreams() throws Exception {
        startLevel(game, "BOSS");
        Boss boss = game.find(Boss.class);
        SkeletonWrapper wrapper = boss.skeletonWrapper;
        // The boss starts at (15, 16) and keeps the girl skeleton as its current one until the
        // hero comes near.
        assertEquals(new Vector2(15, 16), game.call(() -> new Vector2(boss.getX(), boss.getY())));
        game.seconds(0.5f);
        assertSame(game.call(() -> field(wrapper, "girlSkeleton")), game.call(() -> field(wrapper, "skeleton")));
        assertEquals("idle", game.call(() -> animation(wrapper)));

        // Holding W brings the hero up; the mutation must have begun with the hero no more than
        // 5.2 from (15, 16).
        game.keyDown("w");
        game.waitFor("the mutation", 30, () -> field(wrapper, "skeleton") == wrapper.getMonsterSkeleton());
        game.keyUp("w");
        Vector2 hero = game.call(() -> bodyPosition(Hero.class));
        assertTrue(hero.dst(15, 16) <= 5.2f, "mutates within 5 units, at " + hero);
        assertEquals("mutate", game.call(() -> animation(wrapper)));
        game.waitFor("phase one", 30, () -> state(boss).equals("PHASE_1"));
        // Its bodies stand where it is drawn.
        assertTrue(game.call(() -> body(boss, "BossTie").getPosition().dst(15, 16)) < 3);
        // The strike pose blends in at one per second of game time.
        float[] ramp = game.call(() -> {
            // Worked: from a mixFactor m, one update of 0.05 with the mix running must give min(1,
            // m + 0.05), so 0.3 becomes 0.35 and 0.98 stops at 1.
            SkeletonMixator mixator = field(wrapper, "mixator");
            float before = (Float) field(mixator, "mixFactor");
            mixator.startMix();
            wrapper.update(0.05f);
            mixator.stopMix();
            return new float[] {before, (Float) field(mixator, "mixFactor")};
        });
        assertEquals(Math.min(1f, ramp[0] + 0.05f), ramp[1], 1e-4f);

        // One-element arrays let the lambda keep counts and the last animation across polls.
        int[] strikes = {0};
        String[] last = {""};
        float[] blend = {0};
        game.waitFor("a scream", 60, () -> {
            String now = animation(wrapper);
            // A strike is counted on the poll where 1_hit first shows. Worked: the hero's angle
            // from the neck base gives the expected ratioPoint as 1 - (angle - 90) / 180 clamped
            // to [0, 1], so 90 degrees gives 1, 180 gives 0.5 and 270 gives 0.
            if (now.equals("1_hit") && !last[0].equals("1_hit")) {
                strikes[0]++;
                Bone neck = wrapper.getNeckBaseBone();
                float angle = bodyPosition(Hero.class).sub(neck.getWorldX(), neck.getWorldY()).angle();
                float expected = MathUtils.clamp(1 - (angle - 90) / 180f, 0f, 1f);
                assertEquals(expected, (Float) field(field(wrapper, "mixator"), "ratioPoint"), 0.1f, "the strike's pose follows the hero's angle");
            }
            // Keeps the highest mixFactor seen during any strike, which must end above zero.
            if (now.equals("1_hit")) blend[0] = Math.max(blend[0], (Float) field(field(wrapper, "mixator"), "mixFactor"));
            last[0] = now;
            return now.equals("1_scream");
        });
        // Two to four strikes are expected before the first scream.
        assertTrue(strikes[0] >= 2 && strikes[0] <= 4, strikes[0] + " strikes before the scream");
        assertTrue(blend[0] > 0, "the strike pose blends in");
    }

    private static Vector2 bodyPosition(Class<?> type) {
        return StreetLevelsTest.bodyOf(type).getPosition().cpy();
    }

    private static int sparksNear(float x, float y, String type) throws Exception {
        // Counts effect descriptions in VisualEffectsController's private descArray whose type
        // name starts with the prefix and whose position lies within 4 of the point.
        int count = 0;
        for (Object desc : (Array<?>) field(field(ru.selvilin.medved.VisualEffectsController.class, "instance"), "descArray"))
            if (field(desc, "type").toString().startsWith(type)
                    && Vector2.dst((Float) field(desc, "positionX"), (Float) field(desc, "positionY"), x, y) < 4) count++;
        return count;
    }

    @Test
    void shotsSparkOffTheMonsterUntilItsScreamOpensTheTieAndThenItDies() throws Exception {
        startLevel(game, "BOSS");
        Boss boss = game.find(Boss.class);
        SkeletonWrapper wrapper = boss.skeletonWrapper;
        // At (15, 12) the hero is 4 below the boss at (15, 16), near enough for phase one to start
        // without walking.
        moveHero(game, 15, 12);
        game.waitFor("phase one", 30, () -> state(boss).equals("PHASE_1"));
        assertNull(game.call(() -> tie(boss).getUserData()), "the tie is closed");

        // Aim at the tie and hold the trigger.
        Vector3 aim = game.call(() -> {
            // The tie's world position is projected through the game camera; projection counts y
            // up from the bottom, so it is flipped with the screen height for mouseTo.
            Vector2 tie = body(boss, "BossTie").getPosition();
            return GameStage.instance.getCamera().project(new Vector3(tie.x, tie.y, 0));
        });
        game.mouseTo((int) aim.x, Gdx.graphics.getHeight() - (int) aim.y);
        boolean[] sparked = {false}, blood = {false};
        String[] hurtDuring = {null};
        // On each poll this records a spark within 4 of (15, 16), the animation playing when phase
        // one's life first drops below 10, and blood near the tie once life is below 10; it
        // asserts the tie stays closed outside a scream and ends the wait when the death animation
        // plays.
        Callable<Boolean> watch = () -> {
            Vector2 tie = body(boss, "BossTie").getPosition();
            if (sparksNear(15, 16, "Explosion") > 0) sparked[0] = true;
            float life = (Float) field(field(boss, "strategyPhase1"), "life");
            if (!screaming(wrapper)) assertNull(tie(boss).getUserData(), "the tie opens only in a scream");
            if (life < 10 && hurtDuring[0] == null) hurtDuring[0] = screaming(wrapper) ? "1_scream" : animation(wrapper);
            if (life < 10 && sparksNear(tie.x, tie.y, "Blood") > 0) blood[0] = true;
            return animation(wrapper).equals("1_death");
        };
        // The finally releases the mouse even when a wait fails.
        try {
            // Shots before the scream spark off it; then a fresh magazine for the scream.
            game.mouseDown();
            // watch runs first in each poll so its checks apply the whole time; firing stops once
            // a spark has shown outside a scream.
            game.waitFor("a spark", 20, () -> !watch.call() && sparked[0] && !screaming(wrapper));
            game.mouseUp();
            // R reloads so the scream is met with a full magazine.
            game.key("r");
            game.waitFor("a scream", 60, () -> !watch.call() && screaming(wrapper));
            game.mouseDown();
            game.waitFor("its death", 30, watch);
        } finally {
            game.mouseUp();
        }
        // Life first fell below 10 during the scream or at the death itself.
        assertTrue("1_scream".equals(hurtDuring[0]) || "1_death".equals(hurtDuring[0]), "hurt in a scream, then dies: " + hurtDuring[0]);
        assertTrue(blood[0], "blood at the tie");
        // Its neck and head go; the tie stays.
        Callable<Array<Body>> bodies = () -> {
            Array<Body> all = new Array<>();
            GameStage.world.getBodies(all);
            return all;
        };
        // The neck and head bodies must leave the world within the wait, while the tie's body
        // stays.
        game.waitFor("its neck and head gone", 5, () -> {
            Array<Body> all = bodies.call();
            return !all.contains(body(boss, "BossNeck"), true) && !all.contains(body(boss, "BossHead"), true);
        });
        assertTrue(game.call(() -> bodies.call().contains(body(boss, "BossTie"), true)));
    }
}
