package ru.selvilin.medved.inputcontroller;

import static ru.selvilin.medved.GameDriver.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.selvilin.medved.GameDriver;
import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.hero.Hero;
import ru.selvilin.medved.hero.Weapon;
import ru.selvilin.medved.hud.Cursor;
import ru.selvilin.medved.hud.alignwidgets.ZimButton;
import ru.selvilin.medved.screens.SettingsScreen;
import ru.selvilin.medved.screens.StartScreen;
import ru.selvilin.medved.screens.gamescreen.GameScreen;
import ru.selvilin.medved.screens.menuscreen.MenuScreen;
import ru.selvilin.medved.settings.SettingsController;
import ru.selvilin.medved.terrain.layers.Machinegun;
import ru.selvilin.medved.terrain.layers.ObjectsLayer;
import ru.selvilin.medved.terrain.layers.hints.ActionHint;
import ru.selvilin.medved.terrain.layers.hints.HintsLayer;

/** The game played with a gamepad (a TestPad) and as on a touch device (the mouse is the finger). */
public class StandInDevicesTest {
    /**
     * Indices into TestPad.buttons; the names follow what each press does in the tests below, for
     * example CANCEL leaves a menu and LB starts a dodge.
     */
    private static final int ENTER = 0, CANCEL = 1, RELOAD = 2, SWAP = 3, LB = 4, START = 7;
    private GameDriver game;
    private Hero hero;

    /**
     * Runs even when a test fails midway; game stays null if the driver could not be built, hence
     * the check.
     */
    @AfterEach
    void stop() throws Exception {
        if (game != null) game.close();
        // Both switches are static, so leaving them set would give the next test's game a TestPad
        // or touch input as well.
        Controllers.preferredManager = null;
        SuperClass.forceMobileInput = false;
    }

    private void startWithPad() throws Exception {
        // Must be set before the GameDriver exists, because Controllers builds the manager from
        // this class name, and the Manager's constructor is what fills TestPad.pad.
        Controllers.preferredManager = TestPad.Manager.class.getName();
        game = new GameDriver();
    }

    /**
     * Applies the change on the game's thread, then runs three frames so the game's per-frame
     * polling has seen the new state before the next change replaces it.
     */
    private void set(Runnable change) throws Exception {
        game.call(() -> { change.run(); return null; });
        game.frames(3);
    }

    /**
     * A press is a down state held for three frames followed by an up state, so the game sees one
     * down edge and one up edge.
     */
    private void press(int button) throws Exception {
        set(() -> TestPad.pad.buttons[button] = true);
        set(() -> TestPad.pad.buttons[button] = false);
    }

    /**
     * In these tests axis 1 is the left stick's horizontal (negative is left, positive moves the
     * hero right) and axis 0 its vertical (negative is up); the axis returns to rest afterwards.
     */
    private void tilt(int axis, float value) throws Exception {
        set(() -> TestPad.pad.axes[axis] = value);
        set(() -> TestPad.pad.axes[axis] = 0f);
    }

    /**
     * Returning the hat to center makes two hat(south) calls in a row two separate steps rather
     * than one held direction.
     */
    private void hat(PovDirection direction) throws Exception {
        set(() -> TestPad.pad.pov = direction);
        set(() -> TestPad.pad.pov = PovDirection.center);
    }

    /**
     * The tests follow gamepad focus through the checked state of the labelled button, read on the
     * game's thread.
     */
    private boolean checked(String text) throws Exception {
        TextButton button = (TextButton) game.find(text);
        return game.call(button::isChecked);
    }

    /**
     * The cast is unchecked because the field comes back from reflection untyped; the screen shown
     * must have a tabGroup field, so this is called only once the menu is up, and it returns the
     * label of the group's checked tab.
     */
    @SuppressWarnings("unchecked")
    private String checkedTab() throws Exception {
        return game.call(() -> ((ButtonGroup<TextButton>) field(shown(), "tabGroup")).getChecked().getText().toString());
    }

    /** The shown screen, read on the game's thread. */
    private static Object shown() {
        // Gdx.app is static, so lambdas passed to game.call or waitFor can use this without a
        // reference to the driver.
        return ((MainClass) Gdx.app.getApplicationListener()).getScreen();
    }

    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Every wait in this class shares the same limit of 60; what only names the wait.
        game.waitFor(what, 60, condition);
    }

    /**
     * The hero's skeleton and weapon wrappers are private and read by reflection; mainWeapon is
     * read on the game's thread because a swap changes it.
     */
    private Object skeleton() throws Exception { return field(hero, "skeletonWrapper"); }
    private Object weapons() throws Exception { return field(hero, "weaponsWrapper"); }
    private Weapon mainWeapon() throws Exception { return game.call(() -> field(weapons(), "mainWeapon")); }

    /** Waits until the hero may start a new action: no reload, weapon change or dodge runs. */
    private void heroFree() throws Exception {
        waitFor("the hero to be free", () -> {
            // Each busy flag is called by name through reflection; any one returning true keeps
            // the wait going.
            Object s = skeleton();
            for (String state : new String[] {"isReloading", "isChangingWeapon", "isDodging"})
                if ((Boolean) s.getClass().getMethod(state).invoke(s)) return false;
            return true;
        });
    }

    private void enterLab() throws Exception {
        // After the GameScreen appears, the hero is looked up and ten more frames run before the
        // test reads positions.
        waitFor("the lab level", () -> shown() instanceof GameScreen);
        hero = game.find(Hero.class);
        game.frames(10);
    }

    /** Puts the hero onto the lab's machine gun and waits for its hint. */
    private ActionHint standOnTheGun() throws Exception {
        Machinegun gun = game.call(() -> {
            // Searches every child of every region in the objects layer's private regions grid and
            // takes the first Machinegun, or null when none is found.
            for (Group[] column : (Group[][]) field(ObjectsLayer.instance, "regions"))
                for (Group region : column)
                    for (Actor actor : region.getChildren())
                        if (actor instanceof Machinegun) return (Machinegun) actor;
            return null;
        });
        game.call(() -> {
            // The hero is moved through its Box2D body with setTransform at angle zero, onto the
            // gun's x and y.
            Body body = field(field(hero, "physicBodyWrapper"), "body");
            body.setTransform(gun.getX(), gun.getY(), 0);
            return null;
        });
        waitFor("the gun's hint", () -> HintsLayer.instance.hasChildren());
        // The hint is taken as the first child of the hints layer, so this expects the gun's hint
        // to be the one shown there.
        return game.call(() -> (ActionHint) HintsLayer.instance.getChildren().first());
    }

    private boolean hintShows(ActionHint hint, String drawable) throws Exception {
        // Compares drawables by identity, so it passes only when the hint uses the very drawable
        // the HUD skin hands out under that name.
        return game.call(() -> ((Image) field(hint, "widget")).getDrawable() == ResourceManager.getHudSkin().getDrawable(drawable));
    }

    private void waitForDodge() throws Exception {
        // The dodge is detected by the hero's private dodgeCooldown turning positive.
        waitFor("a dodge", () -> (Float) field(hero, "dodgeCooldown") > 0);
    }

    @Test
    void gamepadWalksTheMenusAndTheOptions() throws Exception {
        startWithPad();
        // ENTER on the title opens the menu, which starts on the PLAY tab with LAB LEVEL checked.
        press(ENTER);
        waitFor("the menu", () -> shown() instanceof MenuScreen);
        assertTrue(checkedTab().equals("PLAY") && checked("LAB LEVEL"));
        // From PLAY, the left stick pushed left reaches WEAR, and the hat east goes back to PLAY.
        tilt(1, -1f);
        assertEquals("WEAR", checkedTab(), "left stick left: the tab before");
        hat(PovDirection.east);
        assertEquals("PLAY", checkedTab(), "d-pad right: the next tab");
        // Two steps down from LAB LEVEL reach MASSACRE and one step up from there gives STREET
        // LEVEL, the order the test expects for the level list.
        hat(PovDirection.south);
        hat(PovDirection.south);
        assertTrue(checked("MASSACRE"));
        tilt(0, -1f);
        assertTrue(checked("STREET LEVEL"), "left stick up: the level above");
        press(CANCEL);
        waitFor("the title", () -> shown() instanceof StartScreen);

        // The settings screen is opened with a click: the title stage's first Table whose first
        // child is exactly a Button, compared by getClass so subclasses such as TextButton are
        // passed over.
        game.click(game.call(() -> {
            for (Actor actor : ((Stage) Gdx.input.getInputProcessor()).getActors())
                if (actor instanceof Table && ((Table) actor).getChildren().first().getClass() == Button.class)
                    return ((Table) actor).getChildren().first();
            return null;
        }));
        assertInstanceOf(SettingsScreen.class, game.screen());
        // As the assertions below expect: hat south selects the next row, the stick left lowers
        // the sounds volume from 100 to 90, the stick down moves to row 2 and the hat east turns
        // particles OFF.
        hat(PovDirection.south);
        tilt(1, -1f);
        tilt(0, 1f);
        hat(PovDirection.east);
        assertEquals(2, (int) game.call(() -> field(shown(), "selectedRow")));
        game.find("OFF");
        // The edited volume is not stored yet; after CANCEL the stored values are 90 and particles
        // off.
        assertEquals(100, game.call(SettingsController::getSoundsVolume), "stored only on cancel");
        press(CANCEL);
        waitFor("the title", () -> shown() instanceof StartScreen);
        assertEquals(90, game.call(SettingsController::getSoundsVolume));
        assertFalse(game.call(SettingsController::isParticlesEnabled));
    }

    @Test
    void gamepadPlaysTheLab() throws Exception {
        startWithPad();
        press(ENTER);
        waitFor("the menu", () -> shown() instanceof MenuScreen);
        // ENTER on the menu starts the checked level, LAB LEVEL as the menu opens.
        press(ENTER);
        enterLab();

        // Unlike tilt and hat, each direction is held until the hero has moved more than one unit,
        // then released.
        float x = game.call(hero::getX);
        set(() -> TestPad.pad.axes[1] = 1f);
        waitFor("the left stick to move the hero right", () -> hero.getX() > x + 1);
        set(() -> TestPad.pad.axes[1] = 0f);
        float x2 = game.call(hero::getX);
        set(() -> TestPad.pad.pov = PovDirection.west);
        waitFor("the d-pad to move the hero left", () -> hero.getX() < x2 - 1);
        set(() -> TestPad.pad.pov = PovDirection.center);

        // The right stick aims up; the cursor eases there over several frames, not at once.
        Cursor cursor = game.call(Cursor::getInstance);
        // Forty samples of the cursor's height are taken while the right stick stays up: the last
        // must be over 20 above the start and some sample must lie more than 2 inside that range,
        // which a jump in one frame would not give.
        float cursorStart = game.call(cursor::getY);
        set(() -> TestPad.pad.axes[2] = -1f);
        List<Float> ys = new ArrayList<>();
        for (int i = 0; i < 40; i++) ys.add(game.call(cursor::getY));
        float end = ys.get(ys.size() - 1);
        assertTrue(end > cursorStart + 20, "the cursor goes up");
        assertTrue(ys.stream().anyMatch(y -> y > cursorStart + 2 && y < end - 2), "the cursor passes between its places");
        // With the stick fully up the aiming direction's y is above 0.99.
        assertTrue(game.call(() -> InputController.instance.getAimingDirection(new Vector2()).y) > 0.99f);

        Weapon gun = mainWeapon();
        // axes[4] is the trigger here; a magazine count below magazine - 2 means at least three
        // rounds went out while it was held.
        int magazine = game.call(() -> gun.bulletsMazagineAmount);
        set(() -> TestPad.pad.axes[4] = 1f);
        waitFor("the trigger to shoot", () -> gun.bulletsMazagineAmount < magazine - 2);
        set(() -> TestPad.pad.axes[4] = 0f);
        // Each action waits for the previous reload, swap or dodge to end first.
        heroFree();
        press(RELOAD);
        waitFor("a reload", () -> gun.bulletsMazagineAmount == gun.getMagazineSize());
        heroFree();
        press(SWAP);
        // A swap is seen as mainWeapon no longer being the weapon that fired.
        waitFor("a swap", () -> field(weapons(), "mainWeapon") != gun);
        heroFree();
        press(LB);
        waitForDodge();

        // Standing on the machine gun shows its hint with the gamepad drawable, and ENTER then
        // puts the gun in pickedWeapon.
        ActionHint hint = standOnTheGun();
        assertTrue(hintShows(hint, "action_gamepad"), "the hint shows the gamepad's button");
        heroFree();
        press(ENTER);
        waitFor("the gun taken", () -> field(weapons(), "pickedWeapon") != null);

        // START opens the pause menu; its visibility is read from the group two levels above the
        // RESUME label.
        press(START);
        Actor resume = game.find("RESUME");
        assertTrue(game.call(() -> resume.getParent().getParent().isVisible()), "start opens the pause menu");
        // From RESUME, hat south checks RESTART, the stick up returns to RESUME, and ENTER
        // activates it.
        hat(PovDirection.south);
        assertTrue(checked("RESTART"));
        tilt(0, -1f);
        assertTrue(checked("RESUME"));
        press(ENTER);
        assertFalse(game.call(() -> resume.getParent().getParent().isVisible()), "enter resumes");
    }

    @Test
    void touchPlaysTheLab() throws Exception {
        // Set before the driver starts so the game uses touch input; the aim cursor must then be
        // off any stage on the title and in the menu.
        SuperClass.forceMobileInput = true;
        game = new GameDriver();
        assertFalse(game.call(() -> Cursor.getInstance().getStage() != null), "no aim cursor on the title");
        game.click(game.find("START"));
        waitFor("the menu", () -> shown() instanceof MenuScreen);
        assertFalse(game.call(() -> Cursor.getInstance().getStage() != null), "no aim cursor in the menu");
        game.click(game.find("LAB LEVEL"));
        enterLab();

        // The move stick on the left half: its base trails the finger by the delay radius.
        float x = game.call(hero::getX);
        // The finger goes down at x 150 and drags to 260 in two moves; worked, the stick base is
        // expected at 260 - 36 = 224, within 1.
        game.mouseTo(150, 450);
        game.mouseDown();
        game.mouseTo(200, 450);
        game.mouseTo(260, 450);
        waitFor("the stick to move the hero right", () -> hero.getX() > x + 1);
        // The cast holds only because forced mobile input makes the input controller a
        // MobileStickController.
        MobileStickController touch = game.call(() -> (MobileStickController) InputController.instance);
        assertEquals(260 - 36, game.call(() -> touch.getMoveStickDelegate().getStickBorderPosition().x), 1);
        game.mouseUp();

        // The aim stick on the right half shoots while held.
        Weapon gun = mainWeapon();
        int magazine = game.call(() -> gun.bulletsMazagineAmount);
        // Pressed at (600, 300) and dragged to y 250, which is 50 up on screen since mouse y grows
        // downward; firing runs while the finger stays down and aiming points up.
        game.mouseTo(600, 300);
        game.mouseDown();
        game.mouseTo(600, 250);
        waitFor("the aim stick to shoot", () -> gun.bulletsMazagineAmount < magazine - 2);
        assertTrue(game.call(() -> touch.getAimingDirection(new Vector2()).y) > 0.99f);
        game.mouseUp();

        heroFree();
        // The HUD buttons carry no text, so they are found by their skin style.
        game.click(hudButton("reloadWeaponButton"));
        waitFor("a reload", () -> gun.bulletsMazagineAmount == gun.getMagazineSize());
        heroFree();
        game.click(hudButton("swapWeaponButton"));
        waitFor("a swap", () -> field(weapons(), "mainWeapon") != gun);
        heroFree();
        game.click(hudButton("dodgeButton"));
        waitForDodge();

        ActionHint hint = standOnTheGun();
        assertTrue(hintShows(hint, "action_mobile"));
        heroFree();
        Image widget = game.call(() -> field(hint, "widget"));
        // The camera eases after the hero; the hint is touched once it stands still on screen.
        Callable<Vector2> onScreen = () -> hint.getStage().stageToScreenCoordinates(new Vector2(
                widget.getX() + widget.getWidth() * widget.getScaleX() * 0.5f, widget.getY() + widget.getHeight() * widget.getScaleY() * 0.5f));
        // The wait ends once two successive readings of the hint's scaled centre agree within 0.5
        // on screen.
        Vector2 last = new Vector2();
        waitFor("the camera to settle", () -> {
            Vector2 now = onScreen.call();
            boolean still = now.epsilonEquals(last, 0.5f);
            last.set(now);
            return still;
        });
        // stageToScreenCoordinates gives y-down screen coordinates, which mouseTo takes as they
        // are; the tap is down, three frames, up.
        Vector2 point = game.call(onScreen);
        game.mouseTo((int) point.x, (int) point.y);
        game.mouseDown();
        game.frames(3);
        game.mouseUp();
        waitFor("the gun taken by touching its hint", () -> field(weapons(), "pickedWeapon") != null);
    }

    /** The HUD's touch button of the skin's style. */
    private Actor hudButton(String style) throws Exception {
        return game.call(() -> {
            // Styles are compared by identity with the skin's named style. The HUD stage is taken
            // as processor 1 of the input multiplexer, so this depends on that order. It returns
            // the ZimButton's inner widget so the click lands on the button itself, or null when
            // none matches.
            Button.ButtonStyle wanted = ResourceManager.getHudSkin().get(style, Button.ButtonStyle.class);
            Stage hud = (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().get(1);
            for (Actor actor : hud.getActors())
                if (actor instanceof ZimButton && ((Button) ((ZimButton) actor).getActorWidget()).getStyle() == wanted)
                    return ((ZimButton) actor).getActorWidget();
            return null;
        });
    }
}
