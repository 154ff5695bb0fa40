/*
 * Runs SettingsController and VolumePicker inside one game shared by both tests, since they need
 * the game's preferences and HUD skin. One test checks that settings are written and observers
 * told only when a value really changes, and that null leaves a setting alone; the other checks
 * that a volume picker steps by ten within 0 and 100 and reports only new values.
 */
package ru.selvilin.medved.settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntArray;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;

import ru.selvilin.medved.GameDriver;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.hud.VolumePicker;

/** The rules the options screen rests on, run inside the game for its preferences and skin. */
public class SettingsRulesTest {
    /**
     * Started once for the class, so settings changed by one test stay for the next.
     */
    private static GameDriver game;

    @BeforeAll
    static void start() throws Exception {
        game = new GameDriver();
    }

    @AfterAll
    static void stop() throws Exception {
        game.close();
    }

    @Test
    void settingsAreStoredAndObserversToldOnlyOnAChange() throws Exception {
        int[] notified = game.call(() -> {
            int[] count = new int[1];
            // The observer counts its calls in a one-element array, since a lambda cannot change a
            // local int.
            SettingsObservable.SettingsObserver observer = () -> count[0]++;
            SettingsController.addObserver(observer);
            // These match the starting values, so neither an observer call nor a write to the file
            // may follow.
            SettingsController.updateFlags(true, true, 100, 100);
            int unchanged = count[0];
            boolean storedUnchanged = new File(System.getProperty("user.home"), ".prefs/settings").exists();
            // Two settings change in this one call, yet observers hear of it once.
            SettingsController.updateFlags(false, null, 40, null);
            int changed = count[0];
            SettingsController.removeObserver(observer);
            // This change comes after removal and must not reach the counter.
            SettingsController.updateFlags(true, null, null, null);
            return new int[] {unchanged, storedUnchanged ? 1 : 0, changed, count[0]};
        });
        assertArrayEquals(new int[] {0, 0, 1, 1}, notified, "no change: no word, nothing written; two changes: one word; removed: none");
        assertTrue(game.call(SettingsController::isParticlesEnabled));
        assertTrue(game.call(SettingsController::isLightsEnabled), "a null leaves a setting as it was");
        assertEquals(40, game.call(SettingsController::getMusicVolume));
        assertEquals(40, game.call(() -> Gdx.app.getPreferences("settings").getInteger("music_volume_key")));
    }

    @Test
    void volumeStepsByTenWithinItsBoundsAndDotsSetTheirValue() throws Exception {
        IntArray heard = game.call(() -> {
            IntArray changes = new IntArray();
            // Each change the picker reports is appended to changes, so the list records what a
            // listener would hear.
            VolumePicker high = new VolumePicker(ResourceManager.getHudSkin(), 95, changes::add);
            // The first step takes 95 to 100; the second is at the bound and reports nothing.
            high.appendVolume();
            high.appendVolume();
            VolumePicker low = new VolumePicker(ResourceManager.getHudSkin(), 5, changes::add);
            // 5 goes down to 0, a second step reports nothing, and one step up gives 10.
            low.prependVolume();
            low.prependVolume();
            low.appendVolume();
            for (int i = 0; i < 2; i++)
                for (EventListener listener : low.getChildren().get(3).getListeners())
                    if (listener instanceof ClickListener) ((ClickListener) listener).clicked(null, 0, 0);
            return changes;
        });
        assertEquals(new IntArray(new int[] {100, 0, 10, 30}), heard, "95 up to 100 and no further; 5 down to 0 and no lower; the third dot sets 30 once");
    }
}
