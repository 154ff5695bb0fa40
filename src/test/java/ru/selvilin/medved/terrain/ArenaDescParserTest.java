/*
 * Feeds hand-made rectangle map objects to ArenaDesc.ArenaDescParser and checks what end returns:
 * arenas in the order they were added, their type and timer period from properties, their shape in
 * world units, and enemies attached to the arena named by their arena property. An unknown arena
 * type is rejected when the object is added.
 */
package ru.selvilin.medved.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import org.junit.jupiter.api.Test;

import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData.EnemyType;

/** The arena parser's rules, without the game. */
public class ArenaDescParserTest {

    private static MapObject object(float x, float y, float w, float h, String... properties) {
        RectangleMapObject object = new RectangleMapObject(x, y, w, h);
        // Properties come as alternating key and value.
        for (int i = 0; i < properties.length; i += 2) object.getProperties().put(properties[i], properties[i + 1]);
        return object;
    }

    @Test
    void arenaTypeAndPeriodAreReadAndTheShapeTurnsToWorldUnits() {
        ArenaDesc.ArenaDescParser parser = new ArenaDesc.ArenaDescParser();
        parser.appendArenaObject(object(384, 64, 192, 1280, "id", "west", "type", "timer", "period", "0.8"));
        parser.appendArenaObject(object(0, 0, 64, 64, "id", "plain", "type", "timer"));
        parser.appendArenaObject(object(0, 0, 64, 64, "id", "yard"));
        Array<ArenaDesc> arenas = parser.end();

        assertEquals(ArenaDesc.ArenaType.Timer, arenas.get(0).type);
        assertEquals(0.8f, (Float) arenas.get(0).data);
        // Dividing by 64: width 192/64 = 3, height 1280/64 = 20, centre x (384 + 96)/64 = 7.5,
        // centre y (64 + 640)/64 = 11.
        assertEquals(new Rectangle(7.5f, 11, 3, 20), arenas.get(0).shape, "centre and size in world units");
        assertEquals(1f, (Float) arenas.get(1).data, "a timer without a period");
        // No type property gives a simple arena with no data.
        assertEquals(ArenaDesc.ArenaType.Simple, arenas.get(2).type);
        assertNull(arenas.get(2).data);

        assertThrows(IllegalArgumentException.class,
                () -> new ArenaDesc.ArenaDescParser().appendArenaObject(object(0, 0, 64, 64, "id", "x", "type", "rolling")));
    }

    @Test
    void enemiesGoToTheirArenaByIdOneCopyPerAmount() {
        ArenaDesc.ArenaDescParser parser = new ArenaDesc.ArenaDescParser();
        parser.appendArenaObject(object(0, 0, 64, 64, "id", "west", "type", "timer"));
        parser.appendArenaObject(object(0, 0, 64, 64, "id", "east"));
        // Amount 5 makes five copies of this shrimp in the east arena.
        parser.appendEnemyObject(object(768, 160, 32, 32, "arena", "east", "amount", "5", "animation", "getOut"), EnemyType.Shrimp);
        parser.appendEnemyObject(object(832, 736, 32, 32, "arena", "west"), EnemyType.Hazard);
        parser.appendEnemyObject(object(64, 64, 32, 32, "arena", "west", "amount", "0"), EnemyType.Security);
        Array<ArenaDesc> arenas = parser.end();

        Array<ArenaDesc.EnemyDesc> west = arenas.get(0).enemies, east = arenas.get(1).enemies;
        assertEquals(1, west.size, "no amount gives one, amount 0 none");
        assertEquals(EnemyType.Hazard, west.first().type);
        assertEquals(5, east.size);
        for (ArenaDesc.EnemyDesc shrimp : east) {
            assertEquals(12, shrimp.position.x);
            // The enemy position is the rectangle's corner over 64, not its centre: 768/64 = 12
            // and 160/64 = 2.5.
            assertEquals(2.5f, shrimp.position.y);
            assertEquals("getOut", shrimp.appearAnimation);
        }
        assertTrue(east.get(0).position != east.get(1).position, "each copy has its own position");
        // Shrimp, Hazard and Security make three, so the set lists a type even when its amount
        // gave no copies.
        assertEquals(3, parser.getEnemiesSet().size);
    }
}
