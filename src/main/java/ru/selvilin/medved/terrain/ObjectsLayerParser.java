/*
 * Scans the objects of one map layer once, in the constructor, and sorts them by name. The hero's
 * start goes into a position vector, and exit rectangles become event areas. Doors and keys go to
 * a DoorDescParser, while medkits, ammo and machineguns go to an ItemsParser. The getters then
 * hand out what the scan gathered.
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import ru.selvilin.medved.screens.gamescreen.GameStage;

/**
 * Reads the "objects" layer by object name: the hero's start, the way out, doors with their keys
 * and items.
 */
public class ObjectsLayerParser {
    /**
     * Stays at (0, 0) if the layer has no object named hero.
     */
    private Vector2 heroPosition = new Vector2();
    private Array<Rectangle> events = new Array<>();
    private DoorDescParser doorDescParser = new DoorDescParser();
    private ItemsParser itemsParser = new ItemsParser();

    public ObjectsLayerParser(MapLayer layer) {
        for (MapObject mapObject : layer.getObjects()) {
            String objectName = mapObject.getName();
            if (objectName.equals("hero")) {
                Terrain.mapObjectToPosition(mapObject, heroPosition);
            } else if (objectName.equals("exit")) {
                // World units, with x and y at the centre, as EventController builds its sensor.
                Rectangle rect = new Rectangle(((RectangleMapObject) mapObject).getRectangle());
                // Divides both corner and size by the world-to-screen factor, turning map pixels
                // into world units.
                rect.set(rect.x / GameStage.WORLD_TO_SCREEN, rect.y / GameStage.WORLD_TO_SCREEN, rect.width / GameStage.WORLD_TO_SCREEN, rect.height / GameStage.WORLD_TO_SCREEN);
                // Moves from the lower-left corner to the centre by half the size; for example a 2
                // by 1 rectangle with its corner at (4, 2) ends with x and y at (5, 2.5).
                rect.setPosition(rect.x + rect.width * 0.5f, rect.y + rect.height * 0.5f);
                events.add(rect);
            } else if (objectName.equals("door")) {
                // Doors and keys reach the door parser in layer order, so a key may come before
                // its door; calculateResult is called only after the whole layer has been read.
                doorDescParser.addDoor(mapObject);
            } else if (objectName.equals("key")) {
                doorDescParser.addKey(mapObject);
            } else if (objectName.equals("medkit")) {
                itemsParser.addMedkit(mapObject);
            } else if (objectName.equals("ammo")) {
                itemsParser.addAmmo(mapObject);
            } else if (objectName.equals("machinegun")) {
                itemsParser.addWeapon(mapObject);
            } else {
                // An unrecognised name is only printed and then skipped, so a misspelt object is
                // lost silently from the level.
                System.out.println("WARNING: unknown object named: " + objectName);
            }
        }
    }

    /**
     * Returns the parser's own vector, so a caller that changes it changes what later callers see.
     */
    public Vector2 getHeroPosition() {
        return heroPosition;
    }

    public Array<Rectangle> getEvents() {
        return events;
    }

    public Array<DoorDescParser.DoorDesc> getDoors() {
        return doorDescParser.calculateResult();
    }

    public Array<ItemsParser.ItemDesc> getItems() {
        return itemsParser.getItems();
    }
}
