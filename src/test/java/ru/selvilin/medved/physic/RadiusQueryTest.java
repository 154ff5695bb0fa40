/*
 * Builds a bare Box2D world in GameStage.world and checks that PhysicUtils.getDestructableInRadius
 * returns only the fixtures whose user data is a Destructable and whose body centre lies inside
 * the circle. Bodies just inside, just outside and merely overlapping the circle mark its edge,
 * and a second query far away shows that results from one call do not carry into the next.
 */
package ru.selvilin.medved.physic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import org.junit.jupiter.api.Test;

import ru.selvilin.medved.screens.gamescreen.GameStage;

/** The radius query behind gas damage, on a Box2D world without the game. */
public class RadiusQueryTest {

    /**
     * Puts a one-fixture circular body at (x, y) in the shared world and hands back its user data
     * when that data is a Destructable, so the test can look for it in the result.
     */
    private static PhysicUtils.Destructable at(float x, float y, float radius, Object userData) {
        BodyDef def = new BodyDef();
        def.position.set(x, y);
        Body body = GameStage.world.createBody(def);
        CircleShape shape = new CircleShape();
        shape.setRadius(radius);
        body.createFixture(shape, 1).setUserData(userData);
        // Box2D copies the shape into the fixture, so the shape can be freed here.
        shape.dispose();
        return userData instanceof PhysicUtils.Destructable ? (PhysicUtils.Destructable) userData : null;
    }

    @Test
    void findsTheDestructablesWhoseCentresLieWithinTheRadius() {
        // The native Box2D library must be loaded before a World is created.
        Box2D.init();
        GameStage.world = new World(Vector2.Zero, true);
        try {
            PhysicUtils.Destructable near = at(1, 1, 0.3f, (PhysicUtils.Destructable) (d, a, t) -> { });
            // Its centre is 2.4 from the origin, inside the radius of 2.5.
            PhysicUtils.Destructable edge = at(0, -2.4f, 0.3f, (PhysicUtils.Destructable) (d, a, t) -> { });
            // In the query's square but out of its circle.
            at(2.2f, 2.2f, 0.3f, (PhysicUtils.Destructable) (d, a, t) -> { });
            // Touching the circle with its shape, its centre outside.
            at(2.7f, 0, 0.5f, (PhysicUtils.Destructable) (d, a, t) -> { });
            // Fixtures whose user data is not a Destructable, here a string or null, must be
            // skipped.
            at(0.5f, 0, 0.3f, "a wall");
            at(-0.5f, 0, 0.3f, null);

            Array<PhysicUtils.Destructable> found = PhysicUtils.getDestructableInRadius(0, 0, 2.5f);
            assertEquals(2, found.size);
            assertTrue(found.contains(near, true) && found.contains(edge, true));

            assertEquals(0, PhysicUtils.getDestructableInRadius(-10, -10, 1).size, "each query starts empty");
        } finally {
            // The world is static, so it is freed and cleared even when an assertion fails,
            // leaving nothing for other tests.
            GameStage.world.dispose();
            GameStage.world = null;
        }
    }
}
