package ru.selvilin.medved;

import ru.selvilin.medved.physic.PhysicExtension;

/**
 * Takes a value at each physics step and gives back the value between the last two steps by
 * PhysicExtension.physicInterpolation.
 */
public class Smoother
{
    private float prevX, prevY;
    private float curX, curY;
    private float x, y;

    public Smoother(float x, float y)
    {
        reset(x, y);
    }

    public void setValue(float x, float y)
    {
        prevX = curX;
        prevY = curY;
        curX = x;
        curY = y;
    }

    public void update(float delta)
    {
        float alpha = PhysicExtension.physicInterpolation;
        x = prevX + (curX - prevX) * alpha;
        y = prevY + (curY - prevY) * alpha;
    }

    public void reset(float x, float y)
    {
        prevX = curX = this.x = x;
        prevY = curY = this.y = y;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }
}
