/*
 * Holds the settings of the three weapons, pistol, AK-47 and machine gun, read from one JSON file.
 * The nested loader plugs into libGDX's AssetManager: it reads the file through the internal file
 * resolver, parses it and hands the root to the private constructor. The constructor builds one
 * WeaponDescriptor per top-level key through createWeaponObjectFromJson, which copies each field
 * and turns the ammo and sound names into enum constants.
 */
package ru.selvilin.medved.hero;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.terrain.layers.Ammo;

//class of descriptor, loads params from json and stores in fields
public class WeaponryDescriptor {

    /**
     * Plain value holder for one weapon; WeaponsWrapper builds its Weapon objects from these.
     */
    public static class WeaponDescriptor
    {
        public float damage;
        public float shootDelay;
        public int magazineSize;
        public int startBulletsAmount;
        public float bulletSpread;
        public String spineAttachment;
        public Ammo.AmmoType ammoType;
        public String drawableName;
        public MusicManager.SFX shootSound;
        public MusicManager.SFX reloadSound;
        public boolean isPistol;
    }

    public WeaponDescriptor pistolDescriptor;
    public WeaponDescriptor ak47Descriptor;
    public WeaponDescriptor machinegunDescriptor;

    /**
     * Private, so instances come only from the loader below; each of the three top-level keys must
     * be present in the file.
     */
    private WeaponryDescriptor(JsonValue json) {
        pistolDescriptor = createWeaponObjectFromJson(json.get("pistol"));
        ak47Descriptor = createWeaponObjectFromJson(json.get("ak47"));
        machinegunDescriptor = createWeaponObjectFromJson(json.get("machinegun"));
    }

    /**
     * Every key is read without a default, so a missing key fails the load; enum names must match
     * the constant names exactly, or valueOf throws IllegalArgumentException.
     */
    private WeaponDescriptor createWeaponObjectFromJson(JsonValue json){
        WeaponDescriptor result = new WeaponDescriptor();
        result.spineAttachment = json.getString("spine_attachment");
        result.isPistol = json.getBoolean("is_pistol");
        result.drawableName = json.getString("drawable_name");
        result.damage = json.getFloat("damage");
        result.shootDelay = json.getFloat("shoot_delay");
        result.magazineSize = json.getInt("magazine_size");
        // The JSON gives the spread as a total angle, which WeaponsWrapper centres on the aim
        // direction.
        result.bulletSpread = json.getFloat("spread_angle");
        result.startBulletsAmount = json.getInt("start_amount");
        result.ammoType = Ammo.AmmoType.valueOf(json.getString("ammo_type"));
        result.shootSound = MusicManager.SFX.valueOf(json.getString("shoot_sound"));
        result.reloadSound =MusicManager.SFX.valueOf(json.getString("reload_sound"));
        return result;
    }

    public static class WeaponDescriptorLoader extends SynchronousAssetLoader<WeaponryDescriptor, Parameter>{
        public WeaponDescriptorLoader() {
            super(new InternalFileHandleResolver());
        }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
            // No dependent assets; null tells the AssetManager there is nothing else to load
            // first.
            return null;
        }

        @Override
        public WeaponryDescriptor load(AssetManager assetManager, String fileName, FileHandle file, Parameter parameter) {
            JsonReader jsonreader = new JsonReader();
            JsonValue jsonValue = jsonreader.parse(file);
            return new WeaponryDescriptor(jsonValue);
        }
    }
    private class Parameter extends AssetLoaderParameters<WeaponryDescriptor>{
    }
}
