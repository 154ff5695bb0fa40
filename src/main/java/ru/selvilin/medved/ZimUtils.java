/*
 * Static helpers for angle conversion, vector pooling, distance, rounding, button clicks and level
 * map paths.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class ZimUtils
{
    /**
     * Shifts by 90 degrees, folds into 0..180 and scales: 270 gives 0, 0 gives about 0.5, 90 gives
     * about 1.
     */
    public static float vectoAngleToHomoAnge(float angle)
    {
        angle += 90;
        if (angle >= 360)
            angle -= 360;
        if (angle >= 180)
            angle = 360 - angle;
        return angle * 0.00555f;
    }

    public static Pool<Vector2> vectorPool = new Pool<Vector2>()
    {
        @Override
        protected Vector2 newObject()
        {
            return new Vector2();
        }
    };

    public static float actorDistance(Actor o1, Actor o2)
    {
        // Returns the squared distance between actor positions, so offsets 3 and 4 give 25;
        // compare it with squared thresholds.
        return square(o1.getX() - o2.getX()) + square(o1.getY() - o2.getY());
    }

    public static float round(float value)
    {
        // Truncates toward zero to two decimals: 1.239 gives 1.23, -1.239 gives -1.23.
        return (float)((int)(value * 100.0) * 0.01);
    }

    public static float square(float x)
    {
        return x * x;
    }

    public static void clickButton(Button button)
    {
        Array<EventListener> listeners = button.getListeners();
        // Calls clicked directly with a null event and zero coordinates, bypassing the button's
        // input handling.
        for (EventListener listener : listeners)
            if (listener instanceof ClickListener)
                ((ClickListener)listener).clicked(null, 0, 0);
    }

    public static String getMapName(int levelNumber)
    {
        // Levels 0 to 3 map to fixed Tiled files; any other number throws.
        switch (levelNumber)
        {
            case 0:
                return "tiled/lab/level01.tmx";
            case 1:
                return "tiled/street/level01.tmx";
            case 2:
                return "tiled/street/level02.tmx";
            case 3:
                return "tiled/street/levelboss.tmx";
        }
        throw new RuntimeException("undefined level number");
    }
}
