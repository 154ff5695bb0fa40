/*
 * Detects edges with hysteresis on one axis: a flag is set for one update when the axis leaves
 * rest to at least 0.5, with a positive value setting justDown and a negative value justUp. The
 * axis has to fall back to 0.3 or below before it can fire again.
 */
package ru.selvilin.medved.inputcontroller.gamepad;

import com.badlogic.gdx.controllers.Controller;

/**
 * Обертка для стика
 */
public class JustMovedWrapper {

    private final int axisIndex;
    private int prevAxisState = 0;

    public boolean justUp = false;
    public boolean justDown = false;

    private static final float upMoveLine = 0.5f;
    private static final float downMoveLine = 0.3f;

    public JustMovedWrapper(int axisIndex) {
        this.axisIndex = axisIndex;
    }

    public void update(Controller controller) {
        justDown = false;
        justUp = false;

        float axisValue = controller.getAxis(axisIndex);
        float abs = Math.abs(axisValue);

        // Example: 0.6 fires justDown, 0.4 stays latched with no flag, and 0.2 re-arms the axis.
        if (prevAxisState == 0 && abs >= upMoveLine) {
            if (axisValue > 0f) {
                justDown = true;

                prevAxisState = 1;
            } else {
                justUp = true;

                prevAxisState = -1;
            }
        } else if (prevAxisState != 0 && abs <= downMoveLine){
           prevAxisState = 0;
        }
    }
}
