/*
 * Keeps a scene2d actor's drawn position in step with a physics body. fixedUpdate runs at each
 * physics step and feeds the subclass's physics position into a Smoother. act runs once a frame
 * and places the actor at the position interpolated between the last two steps. resetSmoother
 * jumps straight to a point with no interpolation.
 */
package ru.selvilin.medved.physic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.selvilin.medved.Smoother;

/**
 * An actor that follows a physics position, smoothed between the fixed steps.
 */
public abstract class PhysicActor extends Actor implements PhysicUtils.FixedUpdatable
{
    private Smoother smoother;

    public PhysicActor()
    {
        this(0, 0);
    }

    public PhysicActor(float x, float y)
    {
        smoother = new Smoother(x, y);
        setPosition(x, y);
    }

    protected abstract Vector2 GetPhysicPosition();

    @Override
    public void fixedUpdate()
    {
        Vector2 position = GetPhysicPosition();
        smoother.setValue(position.x, position.y);
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
        smoother.update(delta);
        setPosition(smoother.getX(), smoother.getY());
    }

    protected void resetSmoother(float x, float y)
    {
        smoother.reset(x, y);
        // Setting the position here as well stops the actor from showing its old place until the
        // next act.
        setPosition(x, y);
    }
}
