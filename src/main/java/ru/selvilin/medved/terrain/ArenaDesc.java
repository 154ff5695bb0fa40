/*
 * Describes combat arenas read from a tile map and the enemies that belong to each.
 * ArenaDescParser receives arena rectangles and enemy objects one at a time, in any order. It
 * keeps the arenas in a list beside their "id" names and groups enemies by the "arena" name on
 * each enemy object. Calling end() afterwards gives each arena its enemy group by matching those
 * names, then returns the arena list. EnemyDesc instances come from a shared pool and can be
 * handed back with free().
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Shape2D;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class ArenaDesc {
    public final ArenaType type;
    public final Shape2D shape;
    /**
     * Set only by ArenaDescParser.end(), and left null when no enemy object named this arena.
     */
    public Array<EnemyDesc> enemies;
    /**
     * When built by the parser, this holds a Float period for Timer arenas and null for every
     * other type.
     */
    public Object data;

    public enum ArenaType {
        Simple,
        Timer,
        Killing
    }

    public static class EnemyDesc {
        /**
         * Starts with room for 8 objects and keeps at most 16 freed ones for reuse.
         */
        private static Pool<EnemyDesc> pool = new Pool<EnemyDesc>(8, 16) {
            @Override
            protected EnemyDesc newObject() {
                return new EnemyDesc();
            }
        };

        public static EnemyDesc obtain(float posX, float posY, String appearAnimation,
                EnemyGlobalSharedData.EnemyType type) {
            EnemyDesc result = pool.obtain();
            // Each call makes a fresh vector, so a recycled EnemyDesc never shares a position with
            // its earlier use or with the caller's vector.
            result.position = new Vector2().set(posX, posY);
            result.appearAnimation = appearAnimation;
            result.type = type;
            return result;
        }

        public static void free(EnemyDesc enemyDesc) {
            pool.free(enemyDesc);
        }

        public EnemyGlobalSharedData.EnemyType type;
        public Vector2 position;
        public String appearAnimation;
    }

    public ArenaDesc(Shape2D shape, ArenaType type, Object data) {
        this.shape = shape;
        this.type = type;
        this.data = data;
    }

    public static class ArenaDescParser {
        private Array<ArenaDesc> arenas;
        private ObjectMap<String, Array<EnemyDesc>> enemiesMap;
        private Array<String> arenasNames;
        private ObjectSet<EnemyGlobalSharedData.EnemyType> enemiesSet= new ObjectSet<>();

        public ArenaDescParser() {
            arenas = new Array<ArenaDesc>();
            enemiesMap = new ObjectMap<String, Array<EnemyDesc>>();
            arenasNames = new Array<String>();
        }

        public void appendArenaObject(MapObject object) {
            Object data = null;
            MapProperties properties = object.getProperties();
            RectangleMapObject rectangleMapObject = (RectangleMapObject) object;
            Rectangle rect = rectangleMapObject.getRectangle();
            // Moves the origin from the rectangle's corner to its centre, then scales all four
            // values to world units; for example x = 10 and width = 20 give x = 20 before scaling.
            rect.x += rect.width * 0.5f;
            rect.y += rect.height * 0.5f;
            rect.x *= GameStage.SCREEN_TO_WORLD;
            rect.y *= GameStage.SCREEN_TO_WORLD;
            rect.width *= GameStage.SCREEN_TO_WORLD;
            rect.height *= GameStage.SCREEN_TO_WORLD;
            // parsing arena
            ArenaType type = ArenaType.Simple;
            Object typeObject = properties.get("type");
            if (typeObject != null) {
                String notCapitalized = (String) typeObject;
                // Only the first letter is upper-cased before valueOf, so "timer" becomes "Timer";
                // a name with no matching constant makes valueOf throw.
                String capitalized = notCapitalized.substring(0, 1).toUpperCase() + notCapitalized.substring(1);
                type = ArenaType.valueOf(capitalized);
            }
            // Only Timer arenas get data: the "period" property parsed as a float, or 1.0 when it
            // is absent.
            if (type == ArenaType.Timer) {
                float period = 1.0f;
                Object periodObject = properties.get("period");
                if (periodObject != null) {
                    period = Float.parseFloat((String) periodObject);
                }
                data = period;
            }
            arenas.add(new ArenaDesc(rect, type, data));
            // Each name is stored at the same index as its arena so that end() can pair them.
            arenasNames.add((String) properties.get("id"));
        }

        public void appendEnemyObject(MapObject object, EnemyGlobalSharedData.EnemyType type) {
            // Collects every distinct enemy type seen across all calls, for getEnemiesSet().
            enemiesSet.add(type);
            // parsing enemy
            Vector2 position = ZimUtils.vectorPool.obtain();
            Terrain.mapObjectToPosition(object, position);
            MapProperties objectProperties = object.getProperties();
            String arenaName = (String) objectProperties.get("arena");
            Object amountObject = objectProperties.get("amount");

            int amount = 1;
            if (amountObject != null) {
                // The value is parsed through toString, so both text and numeric property values
                // work.
                amount = Integer.parseInt(amountObject.toString());
            }

            Array<EnemyDesc> enemiesVectors = enemiesMap.get(arenaName);
            // The group is created before the loop, so an amount of 0 or less still registers the
            // arena name, with an empty list.
            if (enemiesVectors == null) {
                enemiesVectors = new Array<>();
                enemiesMap.put(arenaName, enemiesVectors);
            }

            String appearAnimation = null;
            Object appearObject = objectProperties.get("animation");
            if (appearObject != null) {
                appearAnimation = (String) appearObject;
            }
            // Adds amount identical descriptors at one spot; amount 3 gives three entries with the
            // same coordinates, animation and type.
            for (int i = 0; i < amount; i++) {
                EnemyDesc enemyDesc = EnemyDesc.obtain(position.x, position.y, appearAnimation, type);
                enemiesVectors.add(enemyDesc);
            }
            ZimUtils.vectorPool.free(position);
        }

        public Array<ArenaDesc> end() {
            // A count mismatch is only printed, and linking still runs; any arena with no matching
            // enemy group ends up with null enemies.
            if (arenas.size != enemiesMap.size) {
                System.out.println("ERROR: different amount of arenas and enemies' arens");
                System.out.println(arenas.size + " " + enemiesMap.size);
                System.out.println(arenasNames);
            }
            for (int i = 0; i < arenas.size; i++) {
                // Pairs by index: the arena at index i takes the group stored under the name at
                // index i of arenasNames.
                arenas.get(i).enemies = enemiesMap.get(arenasNames.get(i));
            }
            return arenas;
        }

        public ObjectSet<EnemyGlobalSharedData.EnemyType> getEnemiesSet() {
            return enemiesSet;
        }
    }
}
