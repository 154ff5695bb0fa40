/*
 * Static facade over one libGDX AssetManager that loads, serves and unloads every game asset by
 * fixed path. The constructor registers loaders for the two descriptor types and publishes the
 * instance, and every static method goes through it, so it must be constructed first. The field
 * initializer creates the MusicManager, which reads audio.json then and supplies the sound and
 * music paths that loadGameAssets queues. Loading blocks until done, getters fail for assets not
 * currently loaded, and unloadGameAssets reverses loadGameAssets.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.enemies.UnitsDescriptor;
import ru.selvilin.medved.hero.WeaponryDescriptor;

/**
 * class that help manage game resources
 * handles access to different assets to any game component
 * */
public class ResourceManager implements Disposable
{
    private final AssetManager assetManager = new AssetManager();
    /**
     * Created before the constructor body runs, so MusicManager.instance exists as soon as a
     * ResourceManager does.
     */
    private MusicManager musicManager = new MusicManager();
    private static ResourceManager instance;

    //project files paths static finals
    private static final String hudSkinJson = "hud/hudskin.json";
    private static final String shootingAtlas = "shooting/shooting.atlas";
    private static final String particlesAtlas = "particles/particles.atlas";
    private static final String weaponsJson = "shooting/weapons.json";
    private static final String itemsAtlas = "items/items.atlas";
    private static final String bearAtlas = "enemies/bear.atlas";
    private static final String unitsJson = "enemies/units.json";
    private static final String imagesAtlas = "enemies/images.atlas";
    private static final String girlBossAtlas = "enemies/boss/girl.atlas";
    private static final String monsterBossAtlas = "enemies/boss/bossgirl.atlas";

    public ResourceManager()
    {
        // These loaders let load and get accept the descriptor classes like built-in asset types.
        assetManager.setLoader(WeaponryDescriptor.class, new WeaponryDescriptor.WeaponDescriptorLoader());
        assetManager.setLoader(UnitsDescriptor.class, new UnitsDescriptor.UnitDescriptionLoader());
        instance = this;
        MainClass.addDisposeListener(this);
    }

    public static void loadHud()
    {
        // Blocks until the skin is ready, so getHudSkin works right after.
        instance.assetManager.load(hudSkinJson, Skin.class);
        instance.assetManager.finishLoading();
    }

    /**
     * loads all assets needed for gameplay
     * loadBoss variable shows that final boss level is loaded
     * */
    public static void loadGameAssets(boolean loadBoss, boolean loadUnits)
    {
        AssetManager ass = instance.assetManager;
        MusicManager mum = instance.musicManager;

        ass.load(shootingAtlas, TextureAtlas.class);
        ass.load(particlesAtlas, TextureAtlas.class);
        ass.load(weaponsJson, WeaponryDescriptor.class);
        ass.load(itemsAtlas, TextureAtlas.class);
        ass.load(bearAtlas, TextureAtlas.class);
        // Units and boss assets are optional; getUnitsDescriptor, getEnemyAtlas and getBossAtlases
        // fail when the matching flag was false.
        if (loadUnits)
        {
            ass.load(unitsJson, UnitsDescriptor.class);
            ass.load(imagesAtlas, TextureAtlas.class);
        }

        if (loadBoss)
        {
            ass.load(girlBossAtlas, TextureAtlas.class);
            ass.load(monsterBossAtlas, TextureAtlas.class);
        }

        String[] names = mum.getGameSoundNames();
        for (String name : names)
            ass.load(name, Sound.class);

        names = mum.getMusicSoundNames();
        for (String name : names)
            ass.load(name, Music.class);

        // Blocks until everything queued is loaded; createGameAudio must come after it because it
        // fetches the loaded sounds.
        ass.finishLoading();

        mum.createGameAudio();
    }

    /**
     * unloads all gameplay assets
     * */
    public static void unloadGameAssets()
    {
        AssetManager ass = instance.assetManager;
        MusicManager mum = instance.musicManager;

        // References are cleared first so MusicManager holds none of the released objects.
        mum.freeGameAudio();
        // Sounds and music are unloaded without isLoaded checks because loadGameAssets always
        // queues them; the other assets are checked since some depend on the flags.
        String[] names = mum.getGameSoundNames();
        for (String name : names)
            ass.unload(name);
        names = mum.getMusicSoundNames();
        for (String name : names)
            ass.unload(name);

        if (ass.isLoaded(shootingAtlas))
            ass.unload(shootingAtlas);
        if (ass.isLoaded(particlesAtlas))
            ass.unload(particlesAtlas);
        if (ass.isLoaded(bearAtlas))
            ass.unload(bearAtlas);
        if (ass.isLoaded(weaponsJson))
            ass.unload(weaponsJson);
        if (ass.isLoaded(itemsAtlas))
            ass.unload(itemsAtlas);
        if (ass.isLoaded(unitsJson))
            ass.unload(unitsJson);
        if (ass.isLoaded(imagesAtlas))
            ass.unload(imagesAtlas);
        if (ass.isLoaded(girlBossAtlas))
            ass.unload(girlBossAtlas);
        if (ass.isLoaded(monsterBossAtlas))
            ass.unload(monsterBossAtlas);
    }

    @Override
    public void dispose()
    {
        MainClass.removeDisposeListener(this);
        // Disposing the asset manager releases every asset still loaded, including the hud skin
        // and game audio.
        assetManager.dispose();
        musicManager.dispose();
        instance = null;
    }

    //getter methods

    public static Skin getHudSkin()
    {
        return instance.assetManager.get(hudSkinJson, Skin.class);
    }

    public static TextureAtlas getShootingAtlas()
    {
        return instance.assetManager.get(shootingAtlas, TextureAtlas.class);
    }

    public static TextureAtlas getEnemyAtlas()
    {
        return instance.assetManager.get(imagesAtlas, TextureAtlas.class);
    }

    public static TextureAtlas getItemsAtlas()
    {
        return instance.assetManager.get(itemsAtlas, TextureAtlas.class);
    }

    public static TextureAtlas getParticlesAtlas()
    {
        return instance.assetManager.get(particlesAtlas, TextureAtlas.class);
    }

    public static TextureAtlas getHeroAtlas()
    {
        return instance.assetManager.get(bearAtlas, TextureAtlas.class);
    }

    public static TextureAtlas[] getBossAtlases()
    {
        // Index 0 is the girl atlas and index 1 the monster boss atlas; both need loadBoss.
        return new TextureAtlas[]
        {
                instance.assetManager.get(girlBossAtlas, TextureAtlas.class),
                instance.assetManager.get(monsterBossAtlas, TextureAtlas.class),
        };
    }

    public static WeaponryDescriptor getWeaponryDescriptor()
    {
        return instance.assetManager.get(weaponsJson, WeaponryDescriptor.class);
    }

    public static UnitsDescriptor getUnitsDescriptor()
    {
        return instance.assetManager.get(unitsJson, UnitsDescriptor.class);
    }

    /**
     * fileName must be the prefixed path from MusicManager, because assets are keyed by the exact
     * path given to load.
     */
    public static Sound getSound(String fileName)
    {
        return instance.assetManager.get(fileName, Sound.class);
    }

    public static Music getMusic(String fileName)
    {
        return instance.assetManager.get(fileName, Music.class);
    }
}
