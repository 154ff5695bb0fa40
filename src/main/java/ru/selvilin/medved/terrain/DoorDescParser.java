/*
 * Collects door rectangles and key positions from map objects and links each door to its key. A
 * key names its door through its "door" property and is stored under that ID. Each door's "id"
 * goes into a list that runs parallel to the door list. calculateResult() must follow all the add
 * calls: it looks up each door's key by ID, prints mismatched counts or missing keys, and then
 * discards the IDs and keys.
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class DoorDescParser {
    public enum DoorType {
        /**
         * Each constant carries the region names for its door and for the matching key.
         */
        labRed("labDoorRed", "labKeyRed"),
        labBlue("labDoorBlue", "labKeyBlue"),
        labGreen("labDoorGreen", "labKeyGreen");

        public String doorRegionName;
        public String keyRegionName;

        DoorType(String doorRegionName, String keyRegionName) {
            this.doorRegionName = doorRegionName;
            this.keyRegionName = keyRegionName;
        }
    }

    public static class DoorDesc {
        public int xPos;
        public int yPos;
        public boolean horizontal;
        public KeyDesc keyDesc;
        public DoorType type;

        public DoorDesc(int xPos, int yPos) {
            this.xPos = xPos;
            this.yPos = yPos;
        }
    }

    public static class KeyDesc {
        public Vector2 position;

        public KeyDesc(Vector2 position) {
            this.position = position;
        }
    }

    private Array<DoorDesc> doorsDesc = new Array<>();
    private Array<String> doorsIDs;
    private ObjectMap<String, KeyDesc> keysDesc = new ObjectMap<>();

    public DoorDescParser() {
        doorsIDs = new Array<>();
    }

    public void addKey(MapObject mapObject) {
        Vector2 keyPosition = new Vector2();
        Terrain.mapObjectToPosition(mapObject, keyPosition);
        // A later key that names the same door replaces the earlier one.
        String doorID = mapObject.getProperties().get("door").toString();
        keysDesc.put(doorID, new KeyDesc(keyPosition));
    }

    public void addDoor(MapObject mapObject) {
        RectangleMapObject rectangleMapObject = (RectangleMapObject) mapObject;

        Vector2 position = new Vector2();
        Rectangle rect = rectangleMapObject.getRectangle();
        // Uses the rectangle's corner, not its centre, scaled to world units; the int cast at
        // construction truncates, so 3.7 becomes 3.
        rect.getPosition(position);
        position.scl(GameStage.SCREEN_TO_WORLD);

        MapProperties properties = mapObject.getProperties();
        String doorID = properties.get("id").toString();
        DoorDesc result = new DoorDesc((int) position.x, (int) position.y);
        // A rectangle that is wider than tall counts as horizontal, so a square one counts as
        // vertical.
        result.horizontal = (rect.width > rect.height);
        String type = properties.get("type").toString();
        // The "type" value must match a constant's name exactly, such as "labRed", or valueOf
        // throws.
        result.type = DoorType.valueOf(type);
        doorsDesc.add(result);
        doorsIDs.add(doorID);
    }

    public Array<DoorDesc> calculateResult() {
        if (doorsDesc.size != keysDesc.size) {
            System.out.println("ERROR: doors amount - " + doorsDesc.size + ", keys amount - " + keysDesc.size);
        }
        for (int i = 0; i < doorsDesc.size; i++) {
            DoorDesc doorDesc = doorsDesc.get(i);
            // The ID at index i belongs to the door at index i, so this finds the key placed for
            // that door, or null.
            doorDesc.keyDesc = keysDesc.get(doorsIDs.get(i));
            if (doorDesc.keyDesc == null) {
                System.out.println("ERROR: key for door " + doorsIDs.get(i) + " not found");
            }
        }

        // The keys and door IDs are cleared after linking, so this is called once per parse.
        keysDesc.clear();
        doorsIDs.clear();

        return doorsDesc;
    }

}
