/*
 * Loads sound-effect descriptions from the audio.json of one quality folder, then plays effects
 * and looping background music at volumes taken from the settings. The constructor fills each SFX
 * constant with prefixed file names and a pitch range. ResourceManager loads those names, then
 * createGameAudio fetches the loaded Sound and Music objects, and freeGameAudio drops them before
 * unloading. The static play and playMusic go through the single instance, so the constructor and
 * createGameAudio must have run first.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;

import ru.selvilin.medved.settings.SettingsController;
import ru.selvilin.medved.settings.SettingsObservable;

/**
 * class that controlls music reproduction
 * */
public class MusicManager implements Disposable, SettingsObservable.SettingsObserver
{
    /**
     * Each constant holds mutable state shared by the whole program: file names and pitch range
     * from the constructor, and Sound objects from createGameAudio.
     */
    public enum SFX
    {
        PistolShot,     //Pistol_Shoot
        Ak47Shot,       //SMG_Shoot
        WeaponChange,   //Switch_Weapon
        PistolReload,   //Pistol_Reload
        Ak47Reload,     //SMG_Reload
        DoorOpen,       //Futuristic_door_open
        AmmoPickup,     //Ammo_pickup
        KeyPickup,      //Keycard_pickup
        BloodSplash,    //Bloody_splash
        HeroPain,       //Take_Damage
        Step;           //Footsteps

        private String[] soundNames;
        private Sound[] sounds;
        private float minPitch, maxPitch;

        public Sound getRandomSound()
        {
            // MathUtils.random(int) includes both bounds, so id covers 0 to length - 1 and every
            // variant can be picked; sounds stays null until createGameAudio runs.
            int id = MathUtils.random(sounds.length - 1);
            return sounds[id];
        }

        public float getRandomPitch()
        {
            return MathUtils.random(minPitch, maxPitch);
        }

        /**
         * Cached because values() returns a new array on each call, so the loops below do not
         * allocate.
         */
        private static SFX[] values = SFX.values();
    };

    public static MusicManager instance = null;

    private Music backgroundMusic;
    private int musicVolume;
    private int soundsVolume;

    private final String qualityLevel;

    public MusicManager()
    {
        // Desktop uses a1_quality unless forceA2Assets is set, and every other platform uses
        // a2_quality. Unless ignoreMultipleResources is set, finding the other folder's audio.json
        // aborts startup.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop && !SuperClass.forceA2Assets)
        {
            qualityLevel = "a1_quality/";   //use hq sounds
            if (!SuperClass.ignoreMultipleResources && Gdx.files.internal("a2_quality/audio.json").exists())
                throw new RuntimeException("only one resources set is allowed");
        }
        else
        {
            qualityLevel = "a2_quality/";   //use default sounds
            if (!SuperClass.ignoreMultipleResources && Gdx.files.internal("a1_quality/audio.json").exists())
                throw new RuntimeException("only one resources set is allowed");
        }

        JsonReader reader = new JsonReader();
        JsonValue json = reader.parse(Gdx.files.internal(qualityLevel + "audio.json"));

        // Every SFX constant must be parsed here, because createGameAudio and getGameSoundNames
        // read soundNames of all constants.
        ParseSound(SFX.PistolShot, json.get("Pistol_Shoot"));
        ParseSound(SFX.PistolReload, json.get("Pistol_Reload"));
        ParseSound(SFX.Ak47Shot, json.get("SMG_Shoot"));
        ParseSound(SFX.Ak47Reload, json.get("SMG_Reload"));
        ParseSound(SFX.WeaponChange, json.get("Switch_Weapon"));
        ParseSound(SFX.DoorOpen, json.get("Futuristic_door_open"));
        ParseSound(SFX.AmmoPickup, json.get("Ammo_pickup"));
        ParseSound(SFX.BloodSplash, json.get("Bloody_splash"));
        ParseSound(SFX.HeroPain, json.get("Take_Damage"));
        ParseSound(SFX.Step, json.get("Footsteps"));
        ParseSound(SFX.KeyPickup, json.get("Keycard_pickup"));

        instance = this;
        SettingsController.addObserver(this);
        musicVolume = SettingsController.getMusicVolume();
        soundsVolume = SettingsController.getSoundsVolume();
    }

    /**
     * parses sound or sound group from json
     * */
    private void ParseSound(SFX sound, JsonValue json)
    {
        // Expects an "audio" string array and a "pitch" object with "minimum" and "maximum"; a
        // name x.ogg becomes a2_quality/x.ogg when the a2 folder is in use.
        sound.soundNames = json.get("audio").asStringArray();
        for (int i = 0; i < sound.soundNames.length; i++)
            sound.soundNames[i] = qualityLevel + sound.soundNames[i];
        JsonValue pitchValue = json.get("pitch");
        sound.minPitch = pitchValue.getFloat("minimum");
        sound.maxPitch = pitchValue.getFloat("maximum");
    }

    /**
     * initializes all gameworld sounds
     * */
    public void createGameAudio()
    {
        // The names from getGameSoundNames must already be loaded; the Sound objects belong to
        // ResourceManager's asset manager, which disposes them.
        for (SFX sfx : SFX.values)
        {
            sfx.sounds = new Sound[sfx.soundNames.length];
            for (int i = 0; i < sfx.soundNames.length; i++)
            {
                sfx.sounds[i] = ResourceManager.getSound(sfx.soundNames[i]);
                //wierd thing to reduce latency on playing sound first time
                sfx.sounds[i].play(0);
                sfx.sounds[i].stop();
            }
        }

        backgroundMusic = ResourceManager.getMusic(qualityLevel + "music/background.mp3");
        backgroundMusic.setLooping(true);
    }

    /**
     * destoys all game sounds for later reloading
     * */
    public void freeGameAudio()
    {
        // Only references are cleared; ResourceManager unloads the actual objects afterwards.
        for (SFX sfx : SFX.values)
        {
            for (int i = 0; i < sfx.soundNames.length; i++)
                sfx.sounds[i] = null;
            sfx.sounds = null;
        }
        backgroundMusic = null;
    }

    /**
     * returns all game sounds names for loading
     * */
    public String[] getGameSoundNames()
    {
        // The set drops files shared by several effects, so each is queued once; the result
        // follows the set's iteration order, not the enum order.
        ObjectSet<String> set = new ObjectSet<>(SFX.values.length);
        for (SFX sfx : SFX.values)
        {
            for (String soundName : sfx.soundNames)
                set.add(soundName);
        }

        Array<String> array = new Array<>(set.size);
        for (String soundName : set)
            array.add(soundName);

        return array.toArray(String.class);
    }

    /**
     * returns background music file name for loading
     * */
    public String[] getMusicSoundNames()
    {
        return new String[] {qualityLevel + "music/background.mp3"};
    }

    /**
     * plays one sound
     * */
    public static void play(SFX sfx)
    {
        // The setting is scaled by 0.01, so 40 plays at 0.4; zero skips playback. Pan stays
        // centred.
        if (instance.soundsVolume > 0)
        {
            Sound sound = sfx.getRandomSound();
            sound.play(0.01f * instance.soundsVolume, sfx.getRandomPitch(), 0f);
        }
    }

    /**
     * starts playing background music
     * */
    public static void playMusic()
    {
        if (instance.musicVolume > 0)
        {
            instance.backgroundMusic.setVolume(0.01f * instance.musicVolume);
            instance.backgroundMusic.play();
        }
    }

    /*
    * called when some settings changes
    * */
    @Override
    public void settingsChanged()
    {
        // Music is touched only when its volume changed, so other setting changes do not restart
        // it; while backgroundMusic is null the value is only stored for playMusic.
        int newVolume = SettingsController.getMusicVolume();
        if (musicVolume != newVolume)
        {
            musicVolume = newVolume;
            if (backgroundMusic != null)
            {
                if (newVolume > 0)
                {
                    backgroundMusic.setVolume(newVolume * 0.01f);
                    backgroundMusic.play();
                }
                else
                    backgroundMusic.stop();
            }
        }
        soundsVolume = SettingsController.getSoundsVolume();
    }

    @Override
    public void dispose()
    {
        SettingsController.removeObserver(this);
        instance = null;
    }
}
