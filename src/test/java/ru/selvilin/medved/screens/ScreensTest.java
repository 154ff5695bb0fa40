/*
 * Drives the running game through GameDriver, which starts a fresh game before each test and
 * closes it after, and checks the title, options and menu screens by finding widgets by their
 * text, clicking and hovering them, and reading values on the game's thread through call. The
 * options test also reads the settings file written under the user's home, so its result depends
 * on the game starting from default settings. Coordinates assume an 800 by 600 window.
 */
package ru.selvilin.medved.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import ru.selvilin.medved.GameDriver;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.hud.Cursor;
import ru.selvilin.medved.hud.EnterContainer;
import ru.selvilin.medved.hud.StatusPanel;
import ru.selvilin.medved.hud.VolumePicker;
import ru.selvilin.medved.hud.alignwidgets.ZimButton;
import ru.selvilin.medved.screens.menuscreen.MenuScreen;
import ru.selvilin.medved.settings.SettingsController;

public class ScreensTest {
    private GameDriver game;

    @BeforeEach
    void start() throws Exception {
        game = new GameDriver();
    }

    @AfterEach
    void stop() throws Exception {
        game.close();
    }

    /** The shown stage, read on the game's thread. */
    private static Stage shownStage() {
        // Assumes the shown screen sets its stage as the input processor.
        return (Stage) Gdx.input.getInputProcessor();
    }

    /** The title's options button: the Button in its corner table. */
    private Button optionsButton() throws Exception {
        return game.call(() -> {
            // Compares the exact class so that TextButton and other Button subclasses in other
            // tables are passed over.
            for (Actor actor : shownStage().getActors())
                if (actor instanceof Table && ((Table) actor).getChildren().first().getClass() == Button.class)
                    return (Button) ((Table) actor).getChildren().first();
            // Null when no table starts with a plain Button.
            return null;
        });
    }

    @Test
    void titleShowsStartVersionOptionsAimAndStatusPanel() throws Exception {
        assertInstanceOf(StartScreen.class, game.screen());
        game.find("START");
        game.find(SuperClass.VERSION_NUMBER);
        Button options = optionsButton();
        float[] corner = game.call(() -> new float[] {options.getX() + options.getWidth(), options.getY()});
        // Right edge past 700 and bottom under 100 in an 800 by 600 stage mean the button sits in
        // the bottom right corner.
        assertTrue(corner[0] > 700 && corner[1] < 100, "the options button sits bottom right");

        game.mouseTo(200, 150);
        Cursor aim = game.call(Cursor::getInstance);
        // The aim's centre is its position plus its origin, and must follow the mouse to within 2.
        assertEquals(200, game.call(() -> aim.getX() + aim.getOriginX()), 2);
        // Screen y grows downward and stage y upward, so mouse y 150 becomes 600 - 150 = 450.
        assertEquals(600 - 150, game.call(() -> aim.getY() + aim.getOriginY()), 2);

        // The status panel is given the window's size, so its labels stand bottom left on screen.
        StatusPanel panel = game.call(() -> {
            // The panel is a private field of MainClass, read by reflection from the running
            // application listener.
            java.lang.reflect.Field field = ru.selvilin.medved.MainClass.class.getDeclaredField("statusPanel");
            field.setAccessible(true);
            return (StatusPanel) field.get(Gdx.app.getApplicationListener());
        });
        assertEquals(800, game.call(() -> panel.getViewport().getScreenWidth()));
        assertTrue(game.call(() -> panel.getActors().size) > 0);
    }

    @Test
    void optionsChangeTheSettingsAndBackStoresThem() throws Exception {
        assertTrue(game.call(SettingsController::isParticlesEnabled));
        game.click(optionsButton());
        assertInstanceOf(SettingsScreen.class, game.screen());
        game.find("OPTIONS");

        Actor particlesLabel = game.find("PARTICLES");
        game.hover(particlesLabel);
        // Hovering a row sets its container's background; a row not hovered has none.
        assertNotNull(game.call(() -> ((EnterContainer) particlesLabel.getParent()).getBackground()), "the hovered row is lit");
        Actor sfxLabel = game.find("SFX VOLUME");
        assertNull(game.call(() -> ((EnterContainer) sfxLabel.getParent()).getBackground()));
        // Clicking the ON label flips the setting, and its text then reads OFF.
        game.click(game.find("ON"));
        game.find("OFF");

        // The SFX row: hovering shows its arrows; a dot sets its value, an arrow steps by ten.
        game.hover(sfxLabel);
        VolumePicker sfx = game.call(() -> {
            Group table = sfxLabel.getParent().getParent();
            // The picker sits in the cell right after the label's container in the same table,
            // hence the index plus one.
            return (VolumePicker) ((EnterContainer) table.getChildren().get(table.getChildren().indexOf(sfxLabel.getParent(), true) + 1)).getActor();
        });
        assertTrue(game.call(() -> sfx.getChildren().first().isVisible()));
        // Child 5 is the dot that sets 50.
        game.click(game.call(() -> sfx.getChildren().get(5)));
        assertEquals(50, game.call(sfx::getVolume));
        // The last child is the arrow that adds ten: 50 becomes 60.
        game.click(game.call(() -> sfx.getChildren().peek()));
        assertEquals(60, game.call(sfx::getVolume));
        assertEquals(100, game.call(SettingsController::getSoundsVolume), "SFX is stored only on back");

        ZimButton back = game.find(ZimButton.class);
        // The back button is clicked through its inner widget, which carries the listener.
        game.click(game.call(back::getActorWidget));
        assertInstanceOf(StartScreen.class, game.screen());
        assertFalse(game.call(SettingsController::isParticlesEnabled));
        assertEquals(60, game.call(SettingsController::getSoundsVolume));

        Properties stored = new Properties();
        // Desktop preferences are stored as an XML properties file under the user's home.
        try (InputStream in = new FileInputStream(new File(System.getProperty("user.home"), ".prefs/settings"))) {
            stored.loadFromXML(in);
        }
        assertEquals("false", stored.getProperty("particles_key"));
        assertEquals("60", stored.getProperty("sounds_volume_key"));
    }

    @Test
    void startLeadsToTheMenuWithItsTabsAndLevels() throws Exception {
        game.click(game.find("START"));
        assertInstanceOf(MenuScreen.class, game.screen());
        TextButton play = (TextButton) game.find("PLAY");
        // The PLAY tab is checked when the menu opens.
        assertTrue(game.call(play::isChecked));
        for (String level : new String[] {"LAB LEVEL", "STREET LEVEL", "MASSACRE", "BOSS"}) game.find(level);

        TextButton guns = (TextButton) game.find("GUNS");
        game.click(guns);
        assertTrue(game.call(guns::isChecked));
        // The tabs act as a group: checking GUNS unchecks PLAY.
        assertFalse(game.call(play::isChecked));
        assertNotNull(game.find("GUNS").getParent().getClass());
        game.click(play);
        // Going back to PLAY shows the level list again.
        game.find("BOSS");

        ZimButton back = game.find(ZimButton.class);
        game.click(game.call(back::getActorWidget));
        assertInstanceOf(StartScreen.class, game.screen());
    }
}
