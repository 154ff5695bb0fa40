/*
 * Keeps four user settings (particles, lights, music volume, sound volume) read from the
 * "settings" preferences with defaults when built. The constructor stores itself in a static
 * instance that every static accessor reads, so those calls need a constructed instance that has
 * not been disposed. updateFlags treats null arguments as unchanged and writes only values that
 * differ. If any value changed, it notifies observers and then flushes once.
 */
package ru.selvilin.medved.settings;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;

public class SettingsController extends SettingsObservable implements Disposable {

    // instance
    private static SettingsController instance = null;

    // flags
    private boolean showParticles;
    private boolean showLights;
    private int musicVolume;
    private int soundsVolume;

    // preferences
    private Preferences prefs = Gdx.app.getPreferences("settings");
    /**
     * Preference keys; renaming them drops the values already stored.
     */
    private static final String particlesKey = "particles_key";
    private static final String lightsKey = "lights_key";
    private static final String musicVolumeKey = "music_volume_key";
    private static final String soundsVolumeKey = "sounds_volume_key";

    // constructor
    public SettingsController() {
        // The most recently built controller becomes the one the static methods use.
        instance = this;

        // read
        showParticles = prefs.getBoolean(particlesKey, true);
        // Lights default off on WebGL and on elsewhere, unless a value is already stored.
        boolean defaultPL = (Gdx.app.getType() == Application.ApplicationType.WebGL)?(false):(true);
        showLights = prefs.getBoolean(lightsKey, defaultPL);
        // Volumes default to 100; no range is enforced here or in updateFlags.
        musicVolume = prefs.getInteger(musicVolumeKey, 100);
        soundsVolume = prefs.getInteger(soundsVolumeKey, 100);

        // auto dispose
        MainClass.addDisposeListener(this);
    }

    @Override
    public void dispose() {
        // Unregisters so MainClass stops holding this object after it is disposed.
        MainClass.removeDisposeListener(this);

        // instance
        instance = null;
    }

    // updateFlags
    public static void updateFlags(Boolean newShowP, Boolean newShowL, Integer newMV, Integer newSV) {
        // nothing changed yet
        boolean dirtyFlag = false;

        // particles
        if (newShowP != null && instance.showParticles != newShowP) {
            // The Boolean is unboxed for comparison, so only a real change to the value sets the
            // dirty flag.
            instance.showParticles = newShowP;
            instance.prefs.putBoolean(particlesKey, newShowP);
            dirtyFlag = true;
        }

        // lights
        if (newShowL != null && instance.showLights != newShowL) {
            instance.showLights = newShowL;
            instance.prefs.putBoolean(lightsKey, newShowL);
            dirtyFlag = true;
        }

        // music volume
        if (newMV != null && instance.musicVolume != newMV) {
            instance.musicVolume = newMV;
            instance.prefs.putInteger(musicVolumeKey, newMV);
            dirtyFlag = true;
        }

        // sounds volume
        if (newSV != null && instance.soundsVolume != newSV) {
            instance.soundsVolume = newSV;
            instance.prefs.putInteger(soundsVolumeKey, newSV);
            dirtyFlag = true;
        }

        // Observers run before flush, so they already read the new values through the getters. For
        // example, updateFlags(null, null, 50, null) with music at 100 does one put, one notify
        // and one flush.
        if (dirtyFlag) {
            // notify
            instance.notifyObservers();

            // write
            instance.prefs.flush();
        }
    }

    // particles flag
    public static boolean isParticlesEnabled() {
        // Getters read the static instance, so they fail before construction or after dispose.
        return instance.showParticles;
    }

    public static boolean isLightsEnabled() {
        return instance.showLights;
    }

    public static int getMusicVolume() {
        return instance.musicVolume;
    }

    public static int getSoundsVolume() {
        return instance.soundsVolume;
    }

    // addObserver
    public static void addObserver(SettingsObserver so) {
        // Observer handling is delegated to SettingsObservable through the current instance.
        instance.addSettingsObserver(so);
    }

    // removeObserver
    public static void removeObserver(SettingsObserver so) {
        instance.removeSettingsObserver(so);
    }
}
