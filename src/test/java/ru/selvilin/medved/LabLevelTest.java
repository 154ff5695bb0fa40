/*
 * Drives the real game through MainClass: before each test it clicks START, waits for the menu,
 * then opens LAB LEVEL and waits for its stage. Tests then move the hero with simulated keys and
 * the mouse, or by teleporting its physics body. They read private state by reflection through
 * field and run game-side code through game.call. Conditions are polled with game.waitFor until a
 * deadline in seconds. Helpers read the static GameStage.instance, Healthbar.instance,
 * HintsLayer.instance and ObjectsLayer.instance afresh on each call, so after a restart they reach
 * the new level's objects.
 */
package ru.selvilin.medved;

import static ru.selvilin.medved.GameDriver.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import box2dLight.Light;
import box2dLight.RayHandler;
import ru.selvilin.medved.enemies.EnemyController;
import ru.selvilin.medved.enemies.Shrimp;
import ru.selvilin.medved.enemies.arenas.Arena;
import ru.selvilin.medved.enemies.arenas.TimerArena;
import ru.selvilin.medved.enemies.security.Security;
import ru.selvilin.medved.hero.Bullet;
import ru.selvilin.medved.hero.Hero;
import ru.selvilin.medved.hero.Weapon;
import ru.selvilin.medved.hero.WeaponsWrapper;
import ru.selvilin.medved.hud.Healthbar;
import ru.selvilin.medved.hud.alignwidgets.ZimButton;
import ru.selvilin.medved.lights.LightController;
import ru.selvilin.medved.lights.LightPointTrigger;
import ru.selvilin.medved.lights.LightTrigger;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.LoadScreen;
import ru.selvilin.medved.screens.SettingsScreen;
import ru.selvilin.medved.screens.gamescreen.GameScreen;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.screens.menuscreen.MenuScreen;
import ru.selvilin.medved.terrain.ArenaDesc;
import ru.selvilin.medved.terrain.DoorDescParser;
import ru.selvilin.medved.terrain.LightDesc;
import ru.selvilin.medved.terrain.Terrain;
import ru.selvilin.medved.terrain.layers.Door;
import ru.selvilin.medved.terrain.layers.KeyItem;
import ru.selvilin.medved.terrain.layers.Machinegun;
import ru.selvilin.medved.terrain.layers.ObjectsLayer;
import ru.selvilin.medved.terrain.layers.hints.HintsLayer;

/** The lab level (level 0) played through MainClass. */
public class LabLevelTest {
    /**
     * A new driver for each test, closed again in stop.
     */
    private GameDriver game;

    @BeforeEach
    void start() throws Exception {
        game = new GameDriver();
        game.click(game.find("START"));
        game.waitFor("the menu", 20, () -> ((MainClass) Gdx.app.getApplicationListener()).getScreen() instanceof MenuScreen);
        game.click(game.find("LAB LEVEL"));
        game.waitFor("the lab level", 60, () -> ((MainClass) Gdx.app.getApplicationListener()).getScreen() instanceof GameScreen
                && GameStage.instance != null);
        game.frames(10);
    }

    @AfterEach
    void stop() throws Exception {
        game.close();
    }

    /**
     * Looks only at fields declared on the owner's own runtime class, so a field declared in a
     * superclass throws NoSuchFieldException; used to swap a GameScreen's delegate.
     */
    static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /**
     * Read afresh on each call, so after RESTART it returns the new level's hero, not a stale one.
     */
    private static Hero hero() { return field(GameStage.instance, "hero"); }
    private static WeaponsWrapper weapons() { return field(hero(), "weaponsWrapper"); }
    private static Actor pauseButton() {
        // Reaches through the current screen's hudStage, so it needs a screen that has that field,
        // as GameScreen does here.
        ZimButton button = field(field(screenNow(), "hudStage"), "pauseButton");
        return button.getActorWidget();
    }
    private static Object screenNow() { return ((MainClass) Gdx.app.getApplicationListener()).getScreen(); }

    /** Puts the hero's body at a place of the map (on the game thread). */
    private void moveHero(float x, float y) throws Exception {
        // The body is woken so the physics step moves it at once; the five frames that follow let
        // the game act on the new place before the caller checks anything.
        game.call(() -> {
            Body body = field(field(hero(), "physicBodyWrapper"), "body");
            body.setTransform(x, y, 0);
            body.setAwake(true);
            return null;
        });
        game.frames(5);
    }

    /**
     * Counts only in sortedActors, where enemies such as Shrimp live; bullets sit in
     * unsortedActors and are not counted here.
     */
    private int countOf(Class<?> type) throws Exception {
        return game.call(() -> {
            Group sorted = field(GameStage.instance, "sortedActors");
            int n = 0;
            for (Actor a : sorted.getChildren()) if (type.isInstance(a)) n++;
            return n;
        });
    }

    /**
     * Formats the active weapon as magazine/outside, the same form as the HUD label: 30 in the
     * magazine and 60 outside give "30/60".
     */
    private String ammoText() throws Exception {
        return game.call(() -> {
            Object hud = field(field(GameStage.instance, "hero"), "weaponsWrapper");
            Weapon w = field(hud, "activeWeapon");
            return w.bulletsMazagineAmount + "/" + w.outBulletsAmount;
        });
    }

    @Test
    void levelShowsHeroHudAndTheCameraFollowsAndLeans() throws Exception {
        // The hero starts at the map's heroPosition, 3.5, which the parser test below also checks.
        assertEquals(3.5f, game.call(() -> hero().getX()), 0.05f);
        assertEquals(3.5f, game.call(() -> hero().getY()), 0.05f);
        assertNotNull(game.call(() -> Healthbar.instance));
        // The HUD label for the starting rifle: 30 in the magazine and 60 outside.
        game.find("30/60");
        assertTrue(game.call(() -> pauseButton().isVisible()));
        // Saved in an array so the polling lambda below can compare against the camera's place
        // before the move.
        float[] before = game.call(() -> new float[] {GameStage.instance.getCamera().position.x, GameStage.instance.getCamera().position.y});
        // The camera leans toward the cursor, and follows the hero away from the map's edge.
        game.mouseTo(790, 300);
        moveHero(9f, 8f);
        // Both conditions must hold together: x past 9.5 shows the camera followed the hero to 9,
        // and y more than one unit above the start shows it moved upward.
        game.waitFor("the camera to follow and lean", 10, () -> GameStage.instance.getCamera().position.x > 9.5f
                && GameStage.instance.getCamera().position.y > before[1] + 1f);
        assertTrue(game.call(() -> GameStage.instance.getCamera().position.x) > before[0]);
    }

    @Test
    void heroMovesShootsReloadsSwapsAndDodges() throws Exception {
        // The key is held until the hero has gone more than one unit right, then released.
        float x0 = game.call(() -> hero().getX());
        game.keyDown("d");
        game.waitFor("the hero to walk right", 10, () -> hero().getX() > x0 + 1f);
        game.keyUp("d");

        game.mouseTo(700, 250);
        game.mouseDown();
        // Bullets are searched in unsortedActors, and only one within 3 units of the hero on x
        // counts, so a leftover far bullet cannot pass the check.
        game.waitFor("a bullet leaving the muzzle near the hero", 10, () -> {
            Group unsorted = field(GameStage.instance, "unsortedActors");
            for (Actor a : unsorted.getChildren())
                if (a instanceof Bullet && Math.abs(a.getX() - hero().getX()) < 3f) return true;
            return false;
        });
        game.mouseUp();
        // Any value under 30, the full magazine, shows at least one shot took a round.
        game.waitFor("shots to take bullets from the magazine", 5, () -> ((Weapon) field(weapons(), "activeWeapon")).bulletsMazagineAmount < 30);

        game.key("r");
        game.waitFor("the reload to refill the magazine", 10, () -> ((Weapon) field(weapons(), "activeWeapon")).bulletsMazagineAmount == 30);

        // Q swaps to the pistol, and its HUD label then reads 8/24.
        game.key("q");
        game.waitFor("the pistol in hand", 10, () -> weapons().getMainWeapon().isPistol());
        game.find("8/24");

        // The dodge is tried only once the skeleton's changeTime is null again, after the weapon
        // change.
        game.waitFor("the swap over", 10, () -> field(field(hero(), "skeletonWrapper"), "changeTime") == null);
        game.keyDown("a");
        game.key("space");
        game.keyUp("a");
        // A positive dodgeCooldown is the sign that the dodge started.
        game.waitFor("the dodge", 5, () -> (Float) field(hero(), "dodgeCooldown") > 0);
    }

    @Test
    void pickupsAmmoMedkitAndMachinegun() throws Exception {
        // The medkit stays while the hero is healthy and is taken once he is hurt.
        moveHero(6.6f, 2.6f);
        // The hero stands on the medkit at full health, and the medkit must still be on the map.
        game.seconds(0.3f);
        assertEquals(1, game.call(() -> countItems(ru.selvilin.medved.terrain.layers.Medkit.class)));
        // Taking 50 life leaves room, so the medkit is picked up, and life stays below full
        // afterwards.
        game.call(() -> { Healthbar.substractLife(50); return null; });
        game.waitFor("the medkit taken", 5, () -> countItems(ru.selvilin.medved.terrain.layers.Medkit.class) == 0);
        assertFalse(game.call(Healthbar::isLifeFull));

        // Both weapons' outside ammo is summed, because the pickup may feed either one; only the
        // total must grow.
        int[] before = game.call(() -> new int[] {weapons().getMainWeapon().outBulletsAmount, weapons().getPantsWeapon().outBulletsAmount});
        moveHero(8.6f, 9.6f);
        game.waitFor("the ammo taken", 5, () -> weapons().getMainWeapon().outBulletsAmount + weapons().getPantsWeapon().outBulletsAmount
                > before[0] + before[1]);

        moveHero(14.6f, 9.6f);
        // Standing next to the machine gun shows a take hint, and E picks it up.
        game.waitFor("the take hint", 5, () -> HintsLayer.instance.getChildren().size > 0);
        game.key("e");
        game.waitFor("the machine gun in hand", 5, () -> weapons().getPickedWeapon() != null);
        // Three rounds left make the held trigger empty the gun quickly; the empty gun is then
        // dropped back onto the map as one Machinegun item.
        game.call(() -> { weapons().getPickedWeapon().bulletsMazagineAmount = 3; return null; });
        moveHero(5f, 6f);
        game.mouseDown();
        game.waitFor("the empty machine gun dropped", 10, () -> weapons().getPickedWeapon() == null);
        game.mouseUp();
        assertEquals(1, game.call(() -> countItems(Machinegun.class)));

        // Taken on the very frame the hero comes in range: the gun goes and leaves no hint behind.
        moveHero(6f, 5.5f);
        game.waitFor("the hint gone", 5, () -> HintsLayer.instance.getChildren().size == 0);
        game.call(() -> {
            Input real = Gdx.input;
            // The proxy answers isKeyJustPressed(E) with true and forwards every other call to the
            // real input. As a result, each gun's act sees E pressed on the very frame the hero is
            // placed on it.
            Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class}, (p, m, args) ->
                    m.getName().equals("isKeyJustPressed") && (Integer) args[0] == Input.Keys.E ? Boolean.TRUE : m.invoke(real, args));
            try {
                for (Actor gun : items(Machinegun.class)) {
                    hero().setPosition(gun.getX(), gun.getY());
                    gun.act(0f);
                }
            } finally {
                Gdx.input = real;
            }
            return null;
        });
        assertEquals(0, game.call(() -> countItems(Machinegun.class)));
        assertNotNull(game.call(() -> weapons().getPickedWeapon()));
        game.waitFor("the taken hint shown and gone", 5, () -> HintsLayer.instance.getChildren().size == 0);
    }

    /**
     * Counts items anywhere in the ObjectsLayer grid, not only near the hero.
     */
    private static int countItems(Class<?> type) {
        return items(type).size;
    }

    /** The map's items of the type, in a new array. */
    private static Array<Actor> items(Class<?> type) {
        // Every group of every column of the regions grid is scanned.
        Group[][] regions = field(ObjectsLayer.instance, "regions");
        Array<Actor> found = new Array<>();
        for (Group[] column : regions)
            for (Group g : column)
                for (Actor a : g.getChildren()) if (type.isInstance(a)) found.add(a);
        return found;
    }

    @Test
    void lockedDoorShowsHintAndItsKeyOpensIt() throws Exception {
        // At the red door without its key, a hint appears. The key count is saved so the check
        // below expects exactly one fewer.
        moveHero(10.5f, 5.5f);
        game.waitFor("the key hint at the red door", 5, () -> HintsLayer.instance.getChildren().size > 0);
        int keys = game.call(() -> countItems(KeyItem.class));
        moveHero(10.2f, 3.6f);
        game.waitFor("the key taken", 5, () -> countItems(KeyItem.class) == keys - 1);
        // Stepping away clears the hint before the hero comes back with the key.
        moveHero(6f, 5.5f);
        game.waitFor("the hint gone", 5, () -> HintsLayer.instance.getChildren().size == 0);
        moveHero(10.5f, 5.5f);
        // The map has 3 doors, so a count of 2 means the red one opened and left the map.
        game.waitFor("the red door open and gone", 10, () -> countItems(Door.class) == 2);
        // The way is free: the hero walks through where the door stood.
        moveHero(11.4f, 5.5f);
        game.keyDown("d");
        game.waitFor("the hero through the doorway", 10, () -> hero().getX() > 13.5f);
        game.keyUp("d");
    }

    @Test
    void hallArenaSpawnsShrimpsAndGuardThatHurtTheHero() throws Exception {
        // Entering the hall starts its arena. 4 shrimps and 1 guard make the 5 enemies the hall
        // arena's description lists in the parser test.
        moveHero(17f, 6f);
        game.waitFor("shrimps and the guard", 10, () -> {
            Group sorted = field(GameStage.instance, "sortedActors");
            int s = 0, g = 0;
            for (Actor a : sorted.getChildren()) { if (a instanceof Shrimp) s++; if (a instanceof Security) g++; }
            return s == 4 && g == 1;
        });
        game.waitFor("the hero hurt", 30, () -> !Healthbar.isLifeFull());
        // Shots kill a shrimp.
        Shrimp shrimp = game.call(() -> {
            Group sorted = field(GameStage.instance, "sortedActors");
            for (Actor a : sorted.getChildren()) if (a instanceof Shrimp) return (Shrimp) a;
            return null;
        });
        // Twenty hits of 50 each are applied on the game side, enough to kill the shrimp, which
        // then leaves its stage.
        game.call(() -> { for (int i = 0; i < 20; i++) shrimp.onDamage(50, hero(), PhysicUtils.DamageType.Gas); return null; });
        game.waitFor("the shrimp dead and gone", 10, () -> shrimp.getStage() == null);
    }

    @Test
    void lightsWakeNearTheHeroAndSettingsSwitchThemWithoutGhosts() throws Exception {
        // The controller is looked up among the stage's top-level actors.
        LightController lights = game.call(() -> {
            for (Actor a : GameStage.instance.getActors()) if (a instanceof LightController) return (LightController) a;
            return null;
        });
        game.waitFor("a light near the start", 10, () -> ((Array<?>) field(lights, "activeTriggers")).size > 0);
        game.click(game.call(LabLevelTest::pauseButton));
        game.click(game.find("SETTINGS"));
        game.waitFor("the settings", 10, () -> screenNow() instanceof SettingsScreen);
        // Each click goes to a button still labelled ON, so the two clicks switch two different
        // settings; the OFF clicks below switch them back.
        game.click(game.find("ON"));    // particles off
        game.click(game.find("ON"));    // lights off
        // The only ZimButton found on the settings screen takes the game back to the paused level.
        game.click(game.call(game.find(ZimButton.class)::getActorWidget));
        game.waitFor("the paused level back", 10, () -> screenNow() instanceof GameScreen);
        assertFalse(game.call(() -> (Boolean) field(lights, "lightsOn")));
        assertNull(game.call(() -> field(particles(), "effects")));
        // Lights on again: only the lights the triggers hold are switched on.
        game.click(game.find("SETTINGS"));
        game.click(game.find("OFF"));
        game.click(game.find("OFF"));
        game.click(game.call(game.find(ZimButton.class)::getActorWidget));
        game.waitFor("the paused level back", 10, () -> screenNow() instanceof GameScreen);
        assertNotNull(game.call(() -> field(particles(), "effects")));
        game.click(game.find("RESUME"));
        game.waitFor("the light again", 10, () -> ((Array<?>) field(lights, "activeTriggers")).size > 0);
        // Counts the lights in the ray handler that are active. This must equal the number of
        // active triggers, so no light stays lit without a trigger holding it.
        int active = game.call(() -> {
            RayHandler rh = field(lights, "rayHandler");
            int n = 0;
            for (Object l : (Array<?>) field(rh, "lightList")) if (((Light) l).isActive()) n++;
            return n;
        });
        assertEquals((int) game.call(() -> ((Array<?>) field(lights, "activeTriggers")).size), active);
    }

    @Test
    void aTriggerKeepsItsLightWhileItFadesInAndGivesItBackOnceFadedOut() throws Exception {
        // Builds a standalone point-light trigger on the level's world with a sensor circle,
        // calling onContact and onBreakContact directly with null contacts. The activated array
        // collects each activation, and the pool's free count is saved to show that each light is
        // returned.
        game.call(() -> {
            Array<LightTrigger> activated = new Array<>();
            CircleShape shape = new CircleShape();
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.isSensor = true;
            LightDesc desc = new LightDesc(new Vector2(1, 1), 2, 8, LightController.LightShadow.Static, Color.WHITE);
            LightTrigger trigger = new LightPointTrigger(GameStage.world, shape, new BodyDef(), fixtureDef, desc, activated::add);
            int free = LightController.lightPointPool.getFree();
            trigger.onContact(null, null);
            Light light = field(trigger, "light");
            // update returns true only once the light has faded out, so false is expected while it
            // fades in.
            assertFalse(trigger.update(0f), "no time passed: the light is still fading in");
            assertFalse(trigger.update(0.5f));
            assertTrue(light.isActive());
            trigger.onBreakContact(null, null);
            // After the contact ends, 0.6 s is enough to fade out. The light is off and back in
            // the pool, which again holds the saved number of free lights.
            assertTrue(trigger.update(0.6f), "faded out");
            assertFalse(light.isActive());
            assertEquals(free, LightController.lightPointPool.getFree());
            // The hero comes and goes with no time passed: the light still goes back.
            trigger.onContact(null, null);
            assertFalse(trigger.update(0f));
            trigger.onBreakContact(null, null);
            assertTrue(trigger.update(0f));
            assertEquals(free, LightController.lightPointPool.getFree());
            // One activation for each onContact call, two in all.
            assertEquals(2, activated.size);
            // CircleShape holds native Box2D memory, so it is disposed along with the trigger.
            trigger.dispose();
            shape.dispose();
            return null;
        });
    }

    /** The lights in the ray handler that all levels share. */
    private static int handlerLights() throws Exception {
        for (Actor a : GameStage.instance.getActors())
            if (a instanceof LightController) return ((Array<?>) field(field(a, "rayHandler"), "lightList")).size;
        // -1 means no LightController was found.
        return -1;
    }

    private static Particles particles() {
        for (Actor a : GameStage.instance.getActors()) if (a instanceof Particles) return (Particles) a;
        // Null means no Particles actor is on the stage.
        return null;
    }

    @Test
    void pauseResumeRestartAndMenu() throws Exception {
        game.click(game.call(LabLevelTest::pauseButton));
        // While paused, holding D for half a second must not move the hero by more than 0.01.
        float x = game.call(() -> hero().getX());
        game.keyDown("d");
        game.seconds(0.5f);
        game.keyUp("d");
        assertEquals(x, game.call(() -> hero().getX()), 0.01f);
        game.click(game.find("RESUME"));
        game.keyDown("d");
        game.waitFor("the hero moving again", 5, () -> hero().getX() > x + 0.5f);
        game.keyUp("d");

        // Both the old stage and the light count are saved, so the restart can be told apart by a
        // new GameStage.instance with an unchanged number of lights.
        GameStage first = game.call(() -> GameStage.instance);
        int handlerLights = game.call(LabLevelTest::handlerLights);
        game.click(game.call(LabLevelTest::pauseButton));
        game.click(game.find("RESTART"));
        game.waitFor("the level anew", 60, () -> GameStage.instance != null && GameStage.instance != first);
        assertEquals(3.5f, game.call(() -> hero().getX()), 0.05f);
        assertEquals(handlerLights, game.call(LabLevelTest::handlerLights), "the old level's lights are gone");

        // Five frames let the new level run before the pause button is clicked.
        game.frames(5);
        game.click(game.call(LabLevelTest::pauseButton));
        game.click(game.find("MENU"));
        game.waitFor("the menu", 20, () -> screenNow() instanceof MenuScreen);
    }

    @Test
    void deadHeroReturnsToTheMenuAndTheExitAsksForLevelOne() throws Exception {
        // Wall-clock start, used to check that at least 3.5 s pass between the killing damage and
        // the menu.
        long t0 = System.currentTimeMillis();
        // 150 damage kills the hero, and its death animation flag is set at once.
        game.call(() -> { hero().onDamage(150, hero(), PhysicUtils.DamageType.Gas); return null; });
        assertTrue(game.call(() -> (Boolean) field(field(hero(), "skeletonWrapper"), "deathAminationPlaying")));
        game.waitFor("the menu after death", 15, () -> screenNow() instanceof MenuScreen);
        assertTrue(System.currentTimeMillis() - t0 >= 3500);

        game.click(game.find("LAB LEVEL"));
        game.waitFor("the lab level", 60, () -> screenNow() instanceof GameScreen && GameStage.instance != null);
        // -1 until the exit fires; the proxy then stores the requested level number, or -2 if the
        // next screen is not a LoadScreen.
        int[] asked = {-1};
        game.call(() -> {
            GameScreen screen = (GameScreen) screenNow();
            GameScreen.LevelResultDelegate real = field(screen, "delegate");
            // The proxy forwards only the first lr_levelFinished to the real delegate and returns
            // null for every other call, so later calls do nothing.
            setField(screen, "delegate", Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {GameScreen.LevelResultDelegate.class}, (p, m, args) -> {
                        if (m.getName().equals("lr_levelFinished") && asked[0] < 0) {
                            m.invoke(real, args);
                            Object next = field(Gdx.app.getApplicationListener(), "screenToChange");
                            asked[0] = next instanceof LoadScreen ? (Integer) field(next, "levelNumber") : -2;
                        }
                        return null;
                    }));
            return null;
        });
        // The exit event's place, 2 and 18.5, which the parser test reads as the map's first
        // event.
        moveHero(2f, 18.5f);
        game.waitFor("the exit reached", 10, () -> asked[0] != -1);
        assertEquals(1, asked[0]);
    }

    /** The shipped map read by the parsers, and the timer arena's schedule on it. */
    @Test
    void labMapParsesAndTimerArenaSpawnsOnePerPeriod() throws Exception {
        // A Terrain built for level 0 fills the TerrainData and is disposed at once; only the
        // parsed data is kept.
        Terrain.TerrainData data = game.call(() -> {
            Terrain.TerrainData d = new Terrain.TerrainData();
            new Terrain(GameStage.instance.getBatch(), d, 0).dispose();
            return d;
        });
        assertEquals(36, data.width);
        assertEquals(3.5f, data.heroPosition.x, 1e-4f);
        assertEquals(3, data.doors.size);
        // The first door is the red lab door, vertical at x 12, with its key at x 10.
        DoorDescParser.DoorDesc red = data.doors.get(0);
        assertEquals(DoorDescParser.DoorType.labRed, red.type);
        assertEquals(12, red.xPos);
        assertFalse(red.horizontal);
        assertEquals(10f, red.keyDesc.position.x, 1e-4f);
        assertTrue(data.doors.get(1).horizontal);
        assertEquals(4, data.items.size);
        assertEquals(2f, data.events.get(0).x, 1e-4f);
        assertEquals(18.5f, data.events.get(0).y, 1e-4f);
        // The first arena is a simple arena with 5 enemies; the second is a timer arena whose data
        // is its period, 1.5 s.
        ArenaDesc hall = data.arenasDescs.get(0);
        assertEquals(ArenaDesc.ArenaType.Simple, hall.type);
        assertEquals(5, hall.enemies.size);
        ArenaDesc lab = data.arenasDescs.get(1);
        assertEquals(ArenaDesc.ArenaType.Timer, lab.type);
        assertEquals(1.5f, (Float) lab.data, 1e-6f);
        assertEquals(29.5f, ((com.badlogic.gdx.math.Rectangle) lab.shape).x, 1e-4f);
        int cones = 0, blinking = 0, tiled = 0;
        for (LightDesc l : data.lights) {
            if (l.coneParams != null) cones++;
            if (l.blinkIntervals != null) blinking++;
            if (l.tile != null) tiled++;
        }
        assertEquals(5, data.lights.size);
        assertEquals(1, cones);
        assertEquals(1, blinking);
        assertEquals(1, tiled);
        // The cone light is the fifth of the five lights.
        LightDesc cone = data.lights.get(4);
        assertEquals(270f, cone.coneParams.direction, 0.5f);   // the apex above, the cone opens down

        int total = lab.enemies.size;
        // Arena.init and Arena.dispose bracket only the constructor. Each spawn is counted as
        // growth of the enemy controller's queue, which is cleared afterwards so nothing spawns in
        // the running level.
        int[] queued = game.call(() -> {
            Arena.init();
            TimerArena arena = new TimerArena(lab, EnemyController.instance);
            Arena.dispose();
            Array<?> queue = field(EnemyController.instance, "enemiesToSpawn");
            int start = queue.size;
            boolean done1 = arena.update(0.1f);   // the first at once
            int a = queue.size - start;
            arena.update(1.3f);                   // 1.4 s: not yet
            int b = queue.size - start;
            arena.update(0.2f);                   // 1.6 s: the second
            int c = queue.size - start;
            // With 0.1 + 1.3 + 0.2 = 1.6 s gone, two of the enemies are queued. A single 100 s
            // step then catches up on the rest and reports the arena finished, whereas the first
            // update returned false.
            boolean done = arena.update(100f);    // a long frame catches up, and it ends
            queue.clear();
            return new int[] {a, b, c, done ? 1 : 0, done1 ? 1 : 0};
        });
        assertEquals(1, queued[0]);
        assertEquals(1, queued[1]);
        assertEquals(2, queued[2]);
        assertEquals(1, queued[3]);
        assertEquals(0, queued[4]);
        // More than two enemies means the long final step still had enemies left to queue.
        assertTrue(total > 2);
    }

    /** Reload arithmetic and the routing of ammo among the hero's weapons. */
    @Test
    void reloadMovesWhatTheMagazineLacksAndAmmoGoesToTheMatchingWeapon() throws Exception {
        // First case: magazine 12 plus outside 10. The magazine lacks 18 but only 10 are
        // available, giving 22/0. Second case: 5 plus 60. It lacks 25, giving 30/35, and a full
        // magazine can no longer be reloaded.
        int[] r = game.call(() -> {
            WeaponsWrapper w = weapons();
            Weapon ak = w.getMainWeapon();
            ak.bulletsMazagineAmount = 12;
            ak.outBulletsAmount = 10;
            w.reload();
            int a = ak.bulletsMazagineAmount, b = ak.outBulletsAmount;
            ak.bulletsMazagineAmount = 5;
            ak.outBulletsAmount = 60;
            w.reload();
            int c = ak.bulletsMazagineAmount, d = ak.outBulletsAmount;
            boolean full = w.canBeReloaded();
            int pistolBefore = w.getPantsWeapon().outBulletsAmount;
            // Pistol ammo goes to the pants weapon and adds 8; SMG ammo goes to the main rifle and
            // adds 30.
            w.appendAmmo(ru.selvilin.medved.terrain.layers.Ammo.AmmoType.Pistol);
            int e = w.getPantsWeapon().outBulletsAmount - pistolBefore;
            int akBefore = ak.outBulletsAmount;
            w.appendAmmo(ru.selvilin.medved.terrain.layers.Ammo.AmmoType.SMG);
            int f = ak.outBulletsAmount - akBefore;
            return new int[] {a, b, c, d, full ? 1 : 0, e, f};
        });
        assertEquals(22, r[0]);
        assertEquals(0, r[1]);
        assertEquals(30, r[2]);
        assertEquals(35, r[3]);
        assertEquals(0, r[4]);
        assertEquals(8, r[5]);
        assertEquals(30, r[6]);
        // The HUD now reads 30 in the magazine and 35 + 30 = 65 outside.
        game.find("30/65");
    }
}
