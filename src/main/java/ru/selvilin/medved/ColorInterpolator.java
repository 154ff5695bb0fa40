/*
 * Makes a colour that is pure white for 0.05 s after blink and black otherwise, recomputed on each
 * update; reset clears the timer, but the colour only changes on the next update.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.graphics.Color;

public class ColorInterpolator {
    private Color color;
    private float whiteFactor;
    private static final float whiteTime = 0.05f;
    private float accumulator;



    public ColorInterpolator() {
        color = new Color(whiteFactor, whiteFactor, whiteFactor, 1f);
        reset();
    }

    public void update(float delta) {
        // Draining the timer before the test means the white lasts until the full 0.05 s has been
        // consumed.
        accumulator = Math.max(0, accumulator - delta);
        if (accumulator > 0) {
            whiteFactor = 1;
        } else {
            whiteFactor = 0;
        }
        color.set(whiteFactor, whiteFactor, whiteFactor, 1f);
    }

    public Color getColor() {
        return color;
    }


    public void blink() {
        accumulator = whiteTime;
    }

    public void reset() {
        accumulator = 0;
        whiteFactor = 0;
    }
}
