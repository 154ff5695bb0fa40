/*
 * Scene2d action that shakes its target along one random direction with a damped sine and returns
 * it to its start.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.RelativeTemporalAction;

public class ShakeAction extends RelativeTemporalAction
{
    private float percent;
    private float position;

    private static final float freq = 50;
    private static final float amp = 0.5f;
    private static final float beta = 5;
    private static final float duration = 0.7f;
    private float xFactor, yFactor;

    @Override
    protected void updateRelative(float percentDelta)
    {
        // Moving by the change in func keeps the total offset equal to func(percent), so the
        // target ends where it began; init must run before each use.
        percent += percentDelta;

        float prevPosition = position;
        position = func(percent);
        float deltaPosition = position - prevPosition;
        target.moveBy(deltaPosition * xFactor, deltaPosition * yFactor);
    }

    public void init()
    {
        setDuration(duration);
        percent = 0;
        position = 0;

        float angle = MathUtils.random(MathUtils.PI2);
        xFactor = MathUtils.cos(angle);
        yFactor = MathUtils.sin(angle);
    }

    /**
     * Offset is 0.5·e^(-5p)·sin(35p); at p = 0.1 this is about 0.303 · -0.351 ≈ -0.106.
     */
    private float func(float percent)
    {
        if (percent > 0.95f) //make sure, that last shake will place object to correct position
            return 0;
        //custom function constants depend from game vision
        float lambda = amp * (float)Math.exp(-percent * beta);
        return lambda * MathUtils.sin(percent * freq * duration);
    }
}
