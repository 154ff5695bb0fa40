/*
 * Loads a level's Tiled map and turns it into static Box2D walls and a filled-in TerrainData for
 * the rest of the game. The constructor does all the work in one pass: it creates circle bodies
 * for tiles flagged "collision", then bodies for the shapes in the "collisions" layer, then reads
 * the "enemies", "objects" and "lights" layers and the map properties into the caller's
 * TerrainData. After that the instance only draws the tile layers, split into a bottom and a top
 * group so other things can be drawn between them. drawBottomLayers must run before drawTopLayers
 * each frame, because only it sets the renderer's view.
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapLayers;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;

import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.physic.PhysicUtils;

public class Terrain implements Disposable {

    private OrthogonalTiledMapRenderer renderer;

    private TiledMap map;

    /**
     * Tile layer indices rendered under (0–2) and over (3–5) the other game objects; they are
     * fixed and do not depend on the map.
     */
    private int[] bottomLayers;
    private int[] topLayers;

    public static class TerrainData {

        public Vector2 heroPosition;
        public Array<ArenaDesc> arenasDescs;
        public Array<LightDesc> lights;
        public Array<DoorDescParser.DoorDesc> doors;
        public Array<ItemsParser.ItemDesc> items;
        public Color ambientColor;
        public int width;
        public int height;
        public Array<Rectangle> events;
        public boolean rain;
        public Vector2 bossPosition;


        public ObjectSet<EnemyGlobalSharedData.EnemyType> enemiesSet;

    }

    /**
     * Fills the caller's terrainData object rather than returning a new one, and adds bodies to
     * the shared GameStage.world, so the world must exist before a Terrain is built.
     */
    public Terrain(Batch batch, TerrainData terrainData, int levelNumber) {

        // One body definition, fixture definition and pair of shapes are reused for every
        // collider; each body copies what it needs when createFixture is called.
        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.StaticBody;
        PolygonShape pshape = new PolygonShape();
        CircleShape cshape = new CircleShape();
        FixtureDef fdef = new FixtureDef();
        // Every wall fixture gets the same collision filter and zero friction, so bodies slide
        // along walls instead of sticking.
        fdef.filter.categoryBits = PhysicUtils.WALL_MASK;
        fdef.filter.maskBits = PhysicUtils.BLOCK_WALL_MASK;
        fdef.friction = 0;

        TmxMapLoader.Parameters params = new TmxMapLoader.Parameters();
        params.textureMagFilter = Texture.TextureFilter.Linear;
        params.textureMinFilter = Texture.TextureFilter.Linear;
        TmxMapLoader loader = new TmxMapLoader();
        map = loader.load(ZimUtils.getMapName(levelNumber), params);
        renderer = new OrthogonalTiledMapRenderer(map, GameStage.SCREEN_TO_WORLD, batch);

        bottomLayers = new int[] {0,1,2};
        topLayers = new int[] {3,4,5};

        // tiles marked with "collision" get a static circle body
        MapLayers layers = map.getLayers();
        for (MapLayer layer : layers) {
            // Object layers are skipped here; the "collisions" object layer is handled in the next
            // block.
            if (!(layer instanceof TiledMapTileLayer)) continue;
            TiledMapTileLayer tileLayer = (TiledMapTileLayer) layer;
            int width = tileLayer.getWidth();
            int height = tileLayer.getHeight();
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    TiledMapTileLayer.Cell cell = tileLayer.getCell(x, y);
                    if (cell == null) continue;
                    MapProperties properties = cell.getTile().getProperties();
                    Object collision = properties.get("collision");
                    if (collision == null) continue;
                    // Cell indices are used directly as world coordinates, so radius and offsets
                    // are in cell units. The defaults put a circle of radius 0.25 at the cell
                    // centre (x + 0.5, y + 0.5).
                    float radius = getPropertiesFloat(properties, 0.25f, "radius");
                    cshape.setRadius(radius);
                    float xDisp = getPropertiesFloat(properties, 0.5f, "x");
                    float yDisp = getPropertiesFloat(properties, 0.5f, "y");
                    bdef.position.set(x + xDisp, y + yDisp);
                    Body body = GameStage.world.createBody(bdef);
                    fdef.shape = cshape;
                    body.createFixture(fdef);
                }
            }
        }

        MapLayer collidersLayer = map.getLayers().get("collisions");
        if (collidersLayer != null) {
            for (MapObject collider : collidersLayer.getObjects()) {
                if (collider instanceof EllipseMapObject) {
                    Ellipse e = ((EllipseMapObject) collider).getEllipse();
                    // The radius is the average of the two half-axes, so an ellipse is
                    // approximated by a circle. For example, 64 by 32 pixels gives (64 + 32) *
                    // 0.25 = 24 pixels before scaling. Adding the radius to x and y moves the
                    // corner to the centre.
                    float radius = (e.width + e.height) * 0.25f * GameStage.SCREEN_TO_WORLD;
                    cshape.setRadius(radius);
                    bdef.position.set(e.x * GameStage.SCREEN_TO_WORLD + radius, e.y * GameStage.SCREEN_TO_WORLD + radius);
                    Body body = GameStage.world.createBody(bdef);
                    fdef.shape = cshape;
                    body.createFixture(fdef);
                } else if (collider instanceof RectangleMapObject) {
                    Rectangle r = ((RectangleMapObject) collider).getRectangle();
                    // The map object's own rectangle is changed in place: first it is scaled to
                    // world units, then x and y are moved from the corner to the centre, which is
                    // where a Box2D box is placed.
                    r.setWidth(r.width * GameStage.SCREEN_TO_WORLD);
                    r.setHeight(r.height * GameStage.SCREEN_TO_WORLD);
                    r.setX(r.x * GameStage.SCREEN_TO_WORLD + r.width * 0.5f);
                    r.setY(r.y * GameStage.SCREEN_TO_WORLD + r.height * 0.5f);
                    bdef.position.set(r.x, r.y);
                    Body body = GameStage.world.createBody(bdef);
                    pshape.setAsBox(r.width * 0.5f, r.height * 0.5f);
                    fdef.shape = pshape;
                    body.createFixture(fdef);
                } else if (collider instanceof PolygonMapObject) {
                    Polygon r = ((PolygonMapObject) collider).getPolygon();
                    float[] vertices = r.getVertices();
                    // Vertices are local to the polygon's origin, so only they and the origin are
                    // scaled; the origin becomes the body position.
                    for (int i = 0; i < vertices.length; i++) vertices[i] *= GameStage.SCREEN_TO_WORLD;
                    bdef.position.set(r.getX() * GameStage.SCREEN_TO_WORLD, r.getY() * GameStage.SCREEN_TO_WORLD);
                    Body body = GameStage.world.createBody(bdef);
                    pshape.set(vertices);
                    fdef.shape = pshape;
                    body.createFixture(fdef);
                }
            }
        }

        // Safe to free here only because every createFixture call above is already done.
        pshape.dispose();
        cshape.dispose();

        ArenaDesc.ArenaDescParser arenaDescParser = new ArenaDesc.ArenaDescParser();
        ObjectsLayerParser objectsLayerParser = new ObjectsLayerParser(map.getLayers().get("objects"));

        // создаю арены
        MapLayer enemiesLayer = map.getLayers().get("enemies");
        // Every object in the "enemies" layer is sent by its name to the arena parser or used as
        // the boss position; unknown names are only logged.
        for (MapObject mapObject : enemiesLayer.getObjects()) {
            String objectName = mapObject.getName();
            if (objectName.equals("arena")) {
                arenaDescParser.appendArenaObject(mapObject);
            } else if (objectName.equals("shrimp")) {
                arenaDescParser.appendEnemyObject(mapObject, EnemyGlobalSharedData.EnemyType.Shrimp);
            } else if (objectName.equals("hazard")) {
                arenaDescParser.appendEnemyObject(mapObject, EnemyGlobalSharedData.EnemyType.Hazard);
            } else if (objectName.equals("security")) {
                arenaDescParser.appendEnemyObject(mapObject, EnemyGlobalSharedData.EnemyType.Security);
            } else if (objectName.equals("boss")) {
                terrainData.bossPosition = new Vector2();
                mapObjectToPosition(mapObject, terrainData.bossPosition);
            } else {
                System.out.println("WARNING: unknown object named: " + objectName);
            }
        }

        terrainData.heroPosition = objectsLayerParser.getHeroPosition();
        terrainData.events = objectsLayerParser.getEvents();
        // end() is called after all arena and enemy objects have been added, and before the enemy
        // set is read.
        terrainData.arenasDescs = arenaDescParser.end();
        terrainData.enemiesSet = arenaDescParser.getEnemiesSet();
        terrainData.doors = objectsLayerParser.getDoors();
        terrainData.items = objectsLayerParser.getItems();

        // создание светильников
        terrainData.lights = LightDesc.createLightsFromMapLayer(map.getLayers().get("lights"), map);

        // другие параметры уровня
        MapProperties properties = map.getProperties();
        // Rain is on whenever the "precipitations" property exists, whatever its value.
        terrainData.rain = properties.get("precipitations") != null;
        // Tiled stores the map width and height in tiles, as Integer properties.
        terrainData.width = (Integer) properties.get("width");
        terrainData.height = (Integer) properties.get("height");
        String ambientColorString = (String) properties.get("ambient");
        Color ambientColor = null;
        if (ambientColorString != null) {
            ambientColor = Color.valueOf(ambientColorString);
        }
        // A missing "ambient" property falls back to opaque white, meaning no tint.
        if (ambientColor == null) {
            ambientColor = new Color(1,1,1,1);
        }
        terrainData.ambientColor = ambientColor;
    }

    /**
     * Only works for rectangle objects (other types fail the cast). It writes the rectangle's
     * corner, scaled to world units, into target and returns that same vector.
     */
    public static Vector2 mapObjectToPosition(MapObject mapObject, Vector2 target) {
        RectangleMapObject rectangleMapObject = (RectangleMapObject) mapObject;
        rectangleMapObject.getRectangle().getPosition(target);
        target.scl(GameStage.SCREEN_TO_WORLD);
        return target;
    }

    /**
     * Only String property values are parsed. A missing value or a non-String value gives
     * defaultValue, and a String that is not a number throws NumberFormatException.
     */
    private float getPropertiesFloat(MapProperties properties, float defaultValue, String name) {
        Object value = properties.get(name);
        if (value == null) return defaultValue;
        if (!(value instanceof String)) return defaultValue;
        return Float.parseFloat((String) value);
    }


    /**
     * Sets the view from the camera, which drawTopLayers then reuses, so this must be called first
     * each frame.
     */
    public void drawBottomLayers(OrthographicCamera camera) {
        renderer.setView(camera);
        renderer.render(bottomLayers);
    }

    public void drawTopLayers() {
        renderer.render(topLayers);
    }

    @Override
    public void dispose() {
        renderer.dispose();
        map.dispose();
    }

}
