/*
 * Collects item pickups from map objects. Each add method reads an object's position through
 * Terrain.mapObjectToPosition and records it with a fixed item type, and getItems() returns
 * everything gathered so far.
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class ItemsParser {
    public enum ItemType {
        Medkit,
        Ammo,
        MachineGun
    }

    public static class ItemDesc {
        public final ItemType type;
        public final Vector2 position;

        public ItemDesc(ItemType type, Vector2 position) {
            this.type = type;
            this.position = position;
        }
    }

    private Array<ItemDesc> items = new Array<ItemDesc>();

    public void addMedkit(MapObject object) {
        Vector2 position = new Vector2();
        Terrain.mapObjectToPosition(object, position);

        ItemDesc item = new ItemDesc(ItemType.Medkit, position);
        items.add(item);
    }

    public void addAmmo(MapObject object) {
        Vector2 position = new Vector2();
        Terrain.mapObjectToPosition(object, position);

        ItemDesc item = new ItemDesc(ItemType.Ammo, position);
        items.add(item);
    }

    /**
     * Every weapon object is recorded as a MachineGun.
     */
    public void addWeapon(MapObject object) {
        Vector2 position = new Vector2();
        Terrain.mapObjectToPosition(object, position);

        ItemDesc item = new ItemDesc(ItemType.MachineGun, position);
        items.add(item);
    }

    /**
     * Returns the live list rather than a copy, so later add calls show up in it.
     */
    public Array<ItemDesc> getItems() {
        return items;
    }
}
