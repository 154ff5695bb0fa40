/*
 * Turns the first way-entry rectangle into a static sensor box that reports only hero contact, and
 * relays it to the delegate as level finished with this level's number. Any further rectangles are
 * ignored, and an empty array creates no sensor. heroDead reports game over to the same delegate
 * after a four-second delay, scheduled with the libGDX Timer.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

import ru.selvilin.medved.physic.PhysicUtils;

public class EventController implements PhysicUtils.Contactable {
    private EventControllerDelegate delegate;
    private int levelNumber;

    public EventController(World physicWorld, Array<Rectangle> wayEntrys, EventControllerDelegate delegate, int levelNumber) {
        this.levelNumber = levelNumber;
        this.delegate = delegate;

        if (wayEntrys.size > 0) {
            PolygonShape shape = new PolygonShape();

            Rectangle finishShape = wayEntrys.get(0);

            BodyDef groundBodyDef = new BodyDef();
            groundBodyDef.type = BodyDef.BodyType.StaticBody;
            // setAsBox centres the box on the body origin, so the rectangle's x and y are used as
            // its centre, not as its corner.
            groundBodyDef.position.set(finishShape.x, finishShape.y);
            shape.setAsBox(finishShape.width * 0.5f, finishShape.height * 0.5f);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.isSensor = true;
            fixtureDef.filter.categoryBits = PhysicUtils.TRIGGER_MASK;
            // The sensor only reacts to fixtures in the hero's category.
            fixtureDef.filter.maskBits = PhysicUtils.HERO_MASK;

            Body groundBody = physicWorld.createBody(groundBodyDef);
            Fixture finishFixture = groundBody.createFixture(fixtureDef);
            // Box2D copies the shape into the fixture, so the shape can be freed right after
            // createFixture.
            shape.dispose();

            // The fixture carries this controller as its user data.
            finishFixture.setUserData(this);
        }
    }

    public void heroDead() {
        // Each call schedules its own task, so calling it twice reports game over twice.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                delegate.ec_gameOver();
            }
        }, 4);
    }

    @Override
    public void onContact(Fixture thisFixture, Fixture otherFixture) {
        // Runs on every new contact, so leaving and re-entering the sensor reports the level
        // again.
        delegate.ec_levelFinished(levelNumber);
    }

    @Override
    public void onBreakContact(Fixture thisFixture, Fixture otherFixture) {

    }

    public interface EventControllerDelegate {
        void ec_levelFinished(int levelNumber);
        void ec_gameOver();
    }
}
