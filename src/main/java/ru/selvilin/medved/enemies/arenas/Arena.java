/*
 * Base for enemy arenas: a static Box2D sensor box that reacts to the hero and holds the list of
 * enemies that subclasses spawn through the EnemyController. init() must run before any arena is
 * built, since every constructor reuses the shared static definitions, and dispose() releases them
 * afterwards.
 */
package ru.selvilin.medved.enemies.arenas;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;

import ru.selvilin.medved.enemies.EnemyController;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.terrain.ArenaDesc;

public abstract class Arena implements PhysicUtils.Contactable {
    private static BodyDef bodyDef;
    private static PolygonShape shape;
    private static FixtureDef fixtureDef;

    /**
     * Builds the body, shape and fixture definitions that all arenas share. Each constructor
     * overwrites their position and size.
     */
    public static void init() {
        bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        shape = new PolygonShape();

        fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        // The sensor only reacts to fixtures in the hero's category.
        fixtureDef.filter.categoryBits = PhysicUtils.TRIGGER_MASK;
        fixtureDef.filter.maskBits = PhysicUtils.HERO_MASK;
    }

    // raw properties
    protected Array<ArenaDesc.EnemyDesc> enemiesToSpawn;
    protected EnemyController enemyController;

    private Body body;

    public Arena(ArenaDesc desc, EnemyController enemyController) {
        this.enemyController = enemyController;
        enemiesToSpawn = desc.enemies;
        Rectangle rect = (Rectangle)desc.shape;
        // The rectangle's x and y become the body position, and setAsBox centres on that point.
        // For example, a 4×2 rectangle at (10, 5) senses from x 8 to 12 and y 4 to 6.
        bodyDef.position.set(rect.x, rect.y);
        shape.setAsBox(rect.width * 0.5f, rect.height * 0.5f);
        body = GameStage.world.createBody(bodyDef);
        Fixture fixture = body.createFixture(fixtureDef);
        // Contact handling can find this arena through the fixture's user data.
        fixture.setUserData(this);

        // errors
        if (enemiesToSpawn.size == 0) System.out.println("ERROR: there are no enemies for an unnamed arena");
    }

    // means that arena is finished
    public boolean update(float delta) {
        throw new RuntimeException("override me");
    }

    public static void dispose() {
        bodyDef = null;
        shape.dispose();
        shape = null;
        fixtureDef = null;
    }

    @Override
    public abstract void onContact(Fixture fixture, Fixture other) ;

    @Override
    public void onBreakContact(Fixture fixture, Fixture other) {
    }

    protected void removeBody() {
        // The body is not destroyed here; it is marked with user data set to true, and the arena
        // drops its reference.
        body.setUserData(true);
        body = null;
    }
}
