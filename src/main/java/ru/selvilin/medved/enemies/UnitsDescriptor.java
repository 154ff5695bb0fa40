/*
 * Reads a JSON file of enemy stats through an AssetManager loader and stores one record for each
 * of the four enemy types. The security enemy gets the shooting variant, which also carries bullet
 * speed and shot delay. A missing section or key makes loading fail.
 */
package ru.selvilin.medved.enemies;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class UnitsDescriptor {
    public static class UnitDescriptionLoader extends SynchronousAssetLoader<UnitsDescriptor, Parameter> {
        public UnitDescriptionLoader() {
            super(new InternalFileHandleResolver());
        }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
            // The stats file does not depend on any other asset.
            return null;
        }

        @Override
        public UnitsDescriptor load(AssetManager assetManager, String fileName, FileHandle file, Parameter parameter) {
            JsonReader jsonreader = new JsonReader();
            // The whole file is parsed at once in load(), which the synchronous loader runs on the
            // loading thread.
            JsonValue jsonValue = jsonreader.parse(file);
            return new UnitsDescriptor(jsonValue);
        }
    }

    private class Parameter extends AssetLoaderParameters<UnitsDescriptor> {}

    public static class EnemyDescriptor {
        public float velocity;
        public int maxHitpoints;
        public float damage;
    }

    public static class ShootingEnemyDescriptor extends EnemyDescriptor {
        public float bulletVelocity;
        public float shotDelay;
    }

    // descriptors below
    public EnemyDescriptor shrimpDescriptor;
    public EnemyDescriptor hazardDescriptor;
    public EnemyDescriptor maggotDescriptor;
    public EnemyDescriptor securityDescriptor;

    public UnitsDescriptor(JsonValue json) {
        // shrimp
        shrimpDescriptor = createEnemyDescriptorFromJson(json.get("shrimp"), EnemyDescriptor.class);
        // hazard
        hazardDescriptor = createEnemyDescriptorFromJson(json.get("hazard"), EnemyDescriptor.class);
        // maggot
        maggotDescriptor = createEnemyDescriptorFromJson(json.get("maggot"), EnemyDescriptor.class);
        // security
        securityDescriptor = createEnemyDescriptorFromJson(json.get("security"), ShootingEnemyDescriptor.class);
    }

    /**
     * The class argument is compared exactly, so only EnemyDescriptor and ShootingEnemyDescriptor
     * are accepted; any other class throws.
     */
    private EnemyDescriptor createEnemyDescriptorFromJson(JsonValue json, Class<?> descriptorClass) {
        EnemyDescriptor descriptor;
        if (descriptorClass == EnemyDescriptor.class) descriptor = new EnemyDescriptor();
        else if (descriptorClass == ShootingEnemyDescriptor.class) {
            // The shooting fields are read from "bullet_velocity" and "shot_delay" before the
            // common fields below.
            descriptor = new ShootingEnemyDescriptor();
            ((ShootingEnemyDescriptor)descriptor).bulletVelocity = json.getFloat("bullet_velocity");
            ((ShootingEnemyDescriptor)descriptor).shotDelay = json.getFloat("shot_delay");

        }
        else throw new RuntimeException("ERROR: wrong descriptor class");

        // Every descriptor reads the keys "velocity", "hitpoints" and "damage"; hit points are
        // read as an integer.
        descriptor.velocity = json.getFloat("velocity");
        descriptor.maxHitpoints = json.getInt("hitpoints");
        descriptor.damage = json.getFloat("damage");

        return descriptor;
    }
}
