/*
 * Plays the street levels and the massacre level through GameDriver and checks level changes, the
 * rain effect, the yard's hazards and a timed arena. Static helpers start a level from the title,
 * find a Box2D body by the user-data type of one of its fixtures and move the hero, and BossTest
 * uses them too. Level exits are bodies whose fixture carries an EventController with a
 * levelNumber, and the hero is put straight onto them. stop clears SuperClass.immortality, which
 * one test turns on, before closing the driver.
 */
package ru.selvilin.medved.levels;

import static ru.selvilin.medved.GameDriver.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;


import ru.selvilin.medved.EventController;
import ru.selvilin.medved.GameDriver;
import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.enemies.Enemy;
import ru.selvilin.medved.enemies.EnemyController;
import ru.selvilin.medved.enemies.Maggot;
import ru.selvilin.medved.enemies.arenas.Arena;
import ru.selvilin.medved.hero.Hero;
import ru.selvilin.medved.hud.Healthbar;
import ru.selvilin.medved.hud.Rain;
import ru.selvilin.medved.hud.alignwidgets.ZimButton;
import ru.selvilin.medved.screens.gamescreen.GameScreen;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.screens.menuscreen.MenuScreen;

public class StreetLevelsTest {
    private GameDriver game;

    @BeforeEach
    void start() throws Exception {
        game = new GameDriver();
    }

    @AfterEach
    void stop() throws Exception {
        SuperClass.immortality = false;
        game.close();
    }

    static void startLevel(GameDriver game, String name) throws Exception {
        // START opens the level list and name picks an entry by its label; the wait needs both a
        // live GameStage and the GameScreen shown.
        game.click(game.find("START"));
        game.click(game.find(name));
        game.waitFor(name, 60, () -> GameStage.instance != null && screen() instanceof GameScreen);
    }

    /** The shown screen, read on the game's thread. */
    static Object screen() {
        return ((MainClass) Gdx.app.getApplicationListener()).getScreen();
    }

    /** The body of the fixture whose user data is of the type, in the current world. */
    static Body bodyOf(Class<?> userDataType) {
        // Returns the first body with such a fixture, or null; it reads GameStage.world directly,
        // so callers run it on the game's thread.
        Array<Body> bodies = new Array<>();
        GameStage.world.getBodies(bodies);
        for (Body body : bodies)
            for (Fixture fixture : body.getFixtureList())
                if (userDataType.isInstance(fixture.getUserData())) return body;
        return null;
    }

    static void moveHero(GameDriver game, float x, float y) throws Exception {
        game.call(() -> {
            // The hero is moved through its body with setTransform at angle zero, on the game's
            // thread.
            bodyOf(Hero.class).setTransform(x, y, 0);
            return null;
        });
    }

    static float life() throws Exception {
        // The health bar's private curLife; in the yard test it starts at 100.
        return (Float) field(Healthbar.instance, "curLife");
    }

    private int levelNumber() throws Exception {
        Body exit = bodyOf(EventController.class);
        // -1 when no exit body is in the world, so a wait on a level number keeps polling instead
        // of throwing.
        return exit == null ? -1 : (Integer) field(exit.getFixtureList().first().getUserData(), "levelNumber");
    }

    private void reachExit() throws Exception {
        game.call(() -> {
            // The hero is put on the exit body's own position, which is enough for the exit to
            // act.
            bodyOf(Hero.class).setTransform(bodyOf(EventController.class).getPosition(), 0);
            return null;
        });
    }

    @Test
    void eachWayOutLoadsTheNextLevelAndMassacresReturnsToTheMenu() throws Exception {
        startLevel(game, "LAB LEVEL");
        // After each exit the new world's exit must carry levelNumber 1, then 2; the third exit
        // returns to the menu.
        for (int level = 1; level <= 2; level++) {
            reachExit();
            final int next = level;
            game.waitFor("level " + next, 60, () -> GameStage.instance != null && levelNumber() == next);
        }
        reachExit();
        game.waitFor("the menu", 60, () -> screen() instanceof MenuScreen);
    }

    /** Lowest and highest y and x of the live drops. */
    private static float[] dropSpan(Rain rain) throws Exception {
        // Reads the first emitter's particle sprites and active flags by reflection and skips
        // drops outside the screen's width. span holds min y, max y, min x, max x, starting from
        // the extreme floats so any active drop replaces them; with no drop in view they stay
        // there.
        ParticleEmitter emitter = ((ParticleEffect) field(rain, "effect")).getEmitters().first();
        Object[] particles = (Object[]) field(emitter, "particles");
        boolean[] active = (boolean[]) field(emitter, "active");
        float[] span = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < active.length; i++) {
            if (!active[i]) continue;
            com.badlogic.gdx.graphics.g2d.Sprite drop = (com.badlogic.gdx.graphics.g2d.Sprite) particles[i];
            if (drop.getX() < 0 || drop.getX() > Gdx.graphics.getWidth()) continue;
            span[0] = Math.min(span[0], drop.getY());
            span[1] = Math.max(span[1], drop.getY());
            span[2] = Math.min(span[2], drop.getX());
            span[3] = Math.max(span[3], drop.getX());
        }
        return span;
    }

    private void toggleParticlesInThePauseMenu() throws Exception {
        // The first ZimButton opens the pause menu. On its settings screen the value beside
        // PARTICLES is the first child of the group that follows the label's row in the table, and
        // one click flips it. A ZimButton then leaves settings, and RESUME continues once the
        // GameScreen is back.
        game.click(game.call(game.find(ZimButton.class)::getActorWidget));
        game.click(game.find("SETTINGS"));
        Actor particles = game.find("PARTICLES");
        Actor value = game.call(() -> {
            Group table = particles.getParent().getParent();
            return ((Group) table.getChildren().get(table.getChildren().indexOf(particles.getParent(), true) + 1)).getChildren().first();
        });
        game.click(value);
        game.click(game.call(game.find(ZimButton.class)::getActorWidget));
        game.waitFor("the level again", 30, () -> screen() instanceof GameScreen);
        game.click(game.find("RESUME"));
    }

    @Test
    void rainFallsOverTheWholeScreenFollowsParticlesAndRefitsOnResize() throws Exception {
        startLevel(game, "STREET LEVEL");
        Rain rain = game.find(Rain.class);
        // The rain starts at the top and needs game time to fall to the bottom.
        game.waitFor("drops in the lowest quarter", 30, () -> dropSpan(rain)[0] < 150);
        // Drops end at random heights, yet at every moment some reach the lowest quarter.
        for (int i = 0; i < 30; i++) {
            // All four bounds are in screen pixels, as dropSpan compares x with the screen width.
            float[] span = game.call(() -> dropSpan(rain));
            assertTrue(span[0] < 150 && span[1] > 450, "drops from top to bottom: " + span[0] + ".." + span[1]);
            assertTrue(span[2] < 200 && span[3] > 600, "drops from left to right: " + span[2] + ".." + span[3]);
            game.seconds(0.05f);
        }

        toggleParticlesInThePauseMenu();
        // Turning particles off sets the effect to null; turning them on builds a new one whose
        // drops must fall to the bottom again.
        assertNull(game.call(() -> field(rain, "effect")));
        toggleParticlesInThePauseMenu();
        game.waitFor("rain again", 30, () -> field(rain, "effect") != null && dropSpan(rain)[0] < 150);

        // After resizing to 1000 by 700, the emitter must sit at y 700, the new top, and spawn
        // across more than the new width of 1000.
        game.call(() -> Gdx.graphics.setWindowedMode(1000, 700));
        game.waitFor("rain refitted", 30, () -> {
            ParticleEmitter emitter = ((ParticleEffect) field(rain, "effect")).getEmitters().first();
            return emitter.getY() == 700 && emitter.getSpawnWidth().getHighMax() > 1000;
        });
    }

    @Test
    void hazardsBurstIntoGasAndMaggotsThatBurstOnTheHero() throws Exception {
        startLevel(game, "STREET LEVEL");
        // Into the yard: its hazards come out and walk at the hero.
        moveHero(game, 13, 9.5f);
        boolean[] shook = {false};
        game.waitFor("gas reaching the hero", 60, () -> {
            if (life() == 100) return false;
            Actor shakeActor = (Actor) field(field(ru.selvilin.medved.CameraController.class, "instance"), "shakeActor");
            shook[0] = shakeActor.getActions().size > 0;
            return true;
        });
        assertTrue(shook[0], "the camera shakes at the burst");
        // Counts Maggot children one level down in the stage's groups until there are at least
        // three.
        game.waitFor("three maggots", 10, () -> {
            int maggots = 0;
            for (Actor actor : GameStage.instance.getActors())
                if (actor instanceof Group)
                    for (Actor child : ((Group) actor).getChildren()) if (child instanceof Maggot) maggots++;
            return maggots >= 3;
        });
        // A hazard takes 25 and a maggot 8: a life off the quarters was hurt by a maggot.
        game.waitFor("a maggot bursting on the hero", 20, () -> life() % 25 != 0);
    }

    @Test
    void massacresTimerArenaSpawnsOneEnemyPerPeriodUntilItsListRunsOut() throws Exception {
        // Immortality keeps the hero alive for the whole arena.
        SuperClass.immortality = true;
        startLevel(game, "MASSACRE");
        // At (7.5, 10.5) the hero enters the west arena, which must then be the only one running.
        moveHero(game, 7.5f, 10.5f);
        @SuppressWarnings("unchecked")
        Array<Arena> running = (Array<Arena>) game.call(() -> field(EnemyController.instance, "arenasToUpdate"));
        game.waitFor("the west arena", 20, () -> running.size == 1);
        Arena west = game.call(() -> running.first());
        // Thirteen enemies wait in the arena's spawn list.
        assertEquals(13, game.call(() -> ((Array<?>) field(west, "enemiesToSpawn")).size), "five, five and three");
        long startTime = System.currentTimeMillis();
        int[] last = {0};
        game.waitFor("the list to run out", 60, () -> {
            // spawnIndex may rise by at most one between polls; the wait ends when the arena
            // leaves arenasToUpdate.
            int spawned = (Integer) field(west, "spawnIndex");
            assertTrue(spawned - last[0] <= 1, "one at a time");
            last[0] = spawned;
            return !running.contains(west, true);
        });
        assertEquals(13, last[0]);
        // The twelve periods of 0.8 s between the first and the last.
        assertTrue(System.currentTimeMillis() - startTime > 9000);
        // At least 10 enemies must be found one level down in the stage's groups.
        assertTrue(game.call(() -> {
            int enemies = 0;
            for (Actor actor : GameStage.instance.getActors())
                if (actor instanceof Group)
                    for (Actor child : ((Group) actor).getChildren()) if (child instanceof Enemy) enemies++;
            return enemies;
        }) >= 10);
    }
}
