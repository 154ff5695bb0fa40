/*
 * Owns the Box2D world and every in-world actor of one level, and exposes itself and the world
 * through static fields that are cleared on dispose. The constructor reads the terrain data and
 * reports it through the callback before building anything from it. It then creates the hero,
 * camera, lights, objects, hints and enemies, and stacks actors in a fixed draw order with
 * shader-switching actors around the depth-sorted group. fixedUpdate steps physics and makes the
 * camera follow the hero. act then removes flagged bodies, re-sorts actors by depth and updates
 * the camera, objects and lights. draw layers the terrain, actors, lights, hints and an optional
 * physics overlay.
 */
package ru.selvilin.medved.screens.gamescreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.Comparator;

import ru.selvilin.medved.CameraController;
import ru.selvilin.medved.EventController;
import ru.selvilin.medved.Particles;
import ru.selvilin.medved.ShaderController;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.VisualEffectsController;
import ru.selvilin.medved.enemies.EnemyController;
import ru.selvilin.medved.hero.Bullet;
import ru.selvilin.medved.hero.Hero;
import ru.selvilin.medved.hero.Muzzle;
import ru.selvilin.medved.hero.Weapon;
import ru.selvilin.medved.lights.LightController;
import ru.selvilin.medved.lights.LightTrigger;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.screens.ZimStage;
import ru.selvilin.medved.terrain.Terrain;
import ru.selvilin.medved.terrain.UnitsColliderParser;
import ru.selvilin.medved.terrain.layers.ObjectsLayer;
import ru.selvilin.medved.terrain.layers.hints.HintsLayer;

public class GameStage extends ZimStage {
    public static GameStage instance;
    /**
     * Sixty-four screen pixels make one world unit. SCREEN_TO_WORLD converts the other way.
     */
    public static final float WORLD_TO_SCREEN = 64F;
    public static final float SCREEN_TO_WORLD = 1f / WORLD_TO_SCREEN;
    /**
     * 600 pixels times 1/64 gives a fixed visible height of 9.375 world units.
     */
    private static final float visibleHeight = 600f * SCREEN_TO_WORLD;
    public static final float maxVisibleWidth = 16.666666F;
    /**
     * With width 16.666666 and height 9.375, the diagonal is sqrt(277.78 + 87.89), about 19.12
     * world units.
     */
    public static final float maxVisibleDiagonal = (float)Math.sqrt(maxVisibleWidth * maxVisibleWidth + visibleHeight * visibleHeight);

    private Terrain terrain;

    private Hero hero;
    private Comparator<Actor> comparator;
    private Group sortedActors;
    private Group unsortedActors;

    private EnemyController enemyController;

    private CameraController cameraController;

    private boolean worldDebugRender = false;

    private ObjectsLayer objectslayer;
    private HintsLayer hintsLayer;

    /**
     * Static so other classes can reach the world. It is replaced by each new GameStage and set to
     * null on dispose.
     */
    public static World world;
    private Box2DDebugRenderer physicRenderer;

    /**
     * Reused every act to hold a snapshot of all bodies. This avoids allocating a new array each
     * frame.
     */
    private Array<Body> bodiesToDelete;

    public interface TerrainDataLoadedCallback
    {
        void loaded(Terrain.TerrainData terrainData);
    }

    /**
     * Filled at the end of the constructor, which gives the caller values it needs to build the
     * HUD.
     */
    public static class GameStageResult{public Actor centerPoint; public boolean rain; public Weapon startWeapon;}
    public GameStage(PolygonSpriteBatch batch,
                     GameStageResult gameStageResult,
                     int levelNumber,
                     EventController.EventControllerDelegate eventControllerDelegate,
                     TerrainDataLoadedCallback terrainLoadedCallback)
    {
        // Height stays fixed at 9.375 units while width extends with the aspect ratio up to
        // 16.666666. A 16:9 window gives 9.375 × 16/9 ≈ 16.67 units, the full width.
        super(new ExtendViewport(visibleHeight, visibleHeight, maxVisibleWidth, visibleHeight, new OrthographicCamera()), batch);
        instance = this;
        bodiesToDelete = new Array<Body>();
        // Zero gravity, suited to a top-down world. The true flag lets resting bodies sleep.
        world = new World(Vector2.Zero, true);
        physicRenderer = new Box2DDebugRenderer()
        {
            @Override
            protected void renderBody (Body body) {
                if(SuperClass.renderLightTriggers)
                {
                    super.renderBody(body);
                    return;
                }

                // light trigger sensors are hidden unless explicitly requested
                Fixture fixture = body.getFixtureList().get(0);
                // Only the first fixture's category is checked, so every debug-rendered body needs
                // at least one fixture. Category 8 bodies are drawn unless that fixture's user
                // data is a LightTrigger.
                switch (fixture.getFilterData().categoryBits)
                {
                    case 8:
                        if(!((fixture.getUserData()) instanceof LightTrigger)) super.renderBody(body);
                        break;
                    default:
                        super.renderBody(body);
                        break;
                }
            }
        };
        world.setContactListener(new PhysicUtils.ListenerClass());

        Terrain.TerrainData terrainData = new Terrain.TerrainData();
        terrain = new Terrain(getBatch(), terrainData, levelNumber);
        // Called before the collider parser and the actors are built, so the assets it loads exist
        // before anything that may use them is created.
        terrainLoadedCallback.loaded(terrainData);

        UnitsColliderParser unitsColliderParser = new UnitsColliderParser();
        unitsColliderParser.parse();

        // Paired with Bullet.dispose and Muzzle.dispose in dispose.
        Bullet.init();
        Muzzle.init();

        sortedActors = new Group();
        // Both groups skip their own transform, so their children draw without an extra matrix
        // change and batch flush per group.
        sortedActors.setTransform(false);
        unsortedActors = new Group();
        unsortedActors.setTransform(false);

        Hero.HeroData heroData = new Hero.HeroData();
        EventController eventController = new EventController(world, terrainData.events, eventControllerDelegate, levelNumber);
        hero = new Hero(terrainData.heroPosition, unitsColliderParser.getShape("boris"), heroData, eventController);
        sortedActors.addActor(hero);

        cameraController = new CameraController(getCamera(), terrainData.heroPosition, terrainData.width, terrainData.height);

        lightController = new LightController(world, (OrthographicCamera)getCamera(), terrainData.lights, terrainData.ambientColor);

        objectslayer = new ObjectsLayer(terrainData.width, terrainData.height, hero, terrainData.doors, terrainData.items);

        hintsLayer = new HintsLayer();

        enemyController = new EnemyController(hero, terrainData.arenasDescs, unitsColliderParser, terrainData.enemiesSet, terrainData.bossPosition);

        // Each addActor appends, and the stage draws children in insertion order, so this sequence
        // is the draw order. The two anonymous actors switch to the adding shader before the hero
        // and units and back to the default shader after them.
        addActor(objectslayer);

        if(SuperClass.enemiesOff == false) addActor(enemyController);
        addActor(new Actor()
        {
            @Override
            public void draw (Batch batch, float parentAlpha) {
                ShaderController.setAddingShader();
            }
        });
        addActor(sortedActors);
        addActor(unsortedActors);
        addActor(new Actor()
        {
            @Override
            public void draw (Batch batch, float parentAlpha) {
                ShaderController.setDefaultShader();
            }
        });
        addActor(new VisualEffectsController());
        addActor(new Particles());
        addActor(lightController);

        addActor(hintsLayer);

        // Higher Y sorts first and so is drawn behind lower actors. Equal Y falls back to the
        // height tag, which requires every sorted actor to implement PhysicUtils.Sortable. Equal
        // tags compare as 0.
        comparator = new Comparator<Actor>()
        {
            @Override
            public int compare (Actor o1, Actor o2) {
                float first = o1.getY();
                float second = o2.getY();
                // Example: an enemy at y=4 and the hero at y=2 compare as 1 with the hero first.
                // The enemy ends up earlier in the sorted list and is drawn behind the hero.
                if (first < second)
                    return 1;
                if (first > second)
                    return -1;
                return Float.compare(((PhysicUtils.Sortable)o1).getHeightTag(), ((PhysicUtils.Sortable)o2).getHeightTag());
            }
        };

        gameStageResult.centerPoint = hero;
        gameStageResult.rain = terrainData.rain;
        gameStageResult.startWeapon = heroData.weapon;
    }

    @Override
    public void resize(int width, int height)
    {
        Camera camera = getCamera();
        // The position is copied before super.resize and the camera controller run, then restored.
        // A window resize therefore leaves the view where it was.
        Vector3 camPos = camera.position.cpy();

        super.resize(width, height);
        cameraController.resize(width, height);

        getCamera().position.set(camPos);
        getCamera().update();
    }

    @Override
    public void fixedUpdate() {
        super.fixedUpdate();

        // The fixed step, independent of frame time, with 6 velocity and 2 position iterations.
        world.step(PhysicExtension.STEP, 6, 2);
        // Runs after the physics step, so the camera tracks the hero's position after this step.
        cameraController.fixedUpdate(hero.getX(), hero.getY());
    }
    private LightController lightController;
    @Override
    public void act (float deltaTime) {
        super.act(deltaTime);

        // getBodies fills the reused array with every body. Any body whose user data is Boolean
        // true is destroyed here, in act, outside world.step, because Box2D cannot remove bodies
        // while the world is stepping.
        world.getBodies(bodiesToDelete);
        for (Body body: bodiesToDelete) {
            Object userData = body.getUserData();
            if(userData != null && userData instanceof Boolean && (Boolean) userData)
            {
                world.destroyBody(body);
            }
        }

        // Sorted again each frame because actor Y positions change as they move.
        sortedActors.getChildren().sort(comparator);
        cameraController.update(deltaTime);
        // The objects layer gets the camera's four borders so it can work within the visible area.
        objectslayer.update(deltaTime, cameraController.getLeftBorder(), cameraController.getRightBorder(), cameraController.getBottomBorder(), cameraController.getTopBorder());
        lightController.update(deltaTime);
    }

    @Override
    public void draw()
    {
        // Bottom terrain layers go below the actors and top layers above them. Lights are rendered
        // over both.
        terrain.drawBottomLayers((OrthographicCamera) getCamera());
        super.draw();
        terrain.drawTopLayers();
        lightController.render();

        hintsLayer.restartBatchDraw(getBatch());

        // Tab is polled while drawing, so each press flips the Box2D debug overlay on or off.
        if(Gdx.input.isKeyJustPressed(Input.Keys.TAB))
        {
            worldDebugRender = !worldDebugRender;
        }
        if (worldDebugRender) {
            physicRenderer.render(world, getCamera().combined);
        }
    }

    @Override
    public void dispose()
    {
        // Clears the static instance and world and disposes what this stage created. Bullet and
        // Muzzle static state is released to match their init calls.
        lightController = null;
        hero = null;
        instance = null;
        terrain.dispose();
        terrain = null;
        world.dispose();
        world = null;
        cameraController.dispose();
        physicRenderer.dispose();
        Bullet.dispose();
        Muzzle.dispose();
        super.dispose();
    }

    public void addActorToUnsorted(Actor actor)
    {
        unsortedActors.addActor(actor);
    }
    /**
     * Actors added here must implement PhysicUtils.Sortable. The comparator casts to it whenever
     * two actors share the same Y.
     */
    public void addActorToSorted(Actor actor)
    {
        sortedActors.addActor(actor);
    }
}
