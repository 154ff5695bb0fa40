// STAND-IN, not part of the game: a gamepad for a machine that has none. It is one gdx-controllers
// Controller whose axes, POV hat and buttons follow keys of the keyboard (the README lists them), in
// the numbering GamepadInputController reads. It holds no game logic.
package ru.selvilin.medved.stubs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class KeyboardGamepad implements Controller {
    /** For each axis the key that pushes it to -1 and the key that pushes it to +1. */
    private static final int[][] AXES = {
            {Keys.W, Keys.S},   // 0: left stick, up / down
            {Keys.A, Keys.D},   // 1: left stick, left / right
            {Keys.I, Keys.K},   // 2: right stick, up / down
            {Keys.J, Keys.L},   // 3: right stick, left / right
            {-1, Keys.F},       // 4: trigger
    };
    /** The key of each button. */
    private static final int[] BUTTONS = {
            Keys.ENTER,         // 0: enter
            Keys.ESCAPE,        // 1: cancel
            Keys.R,             // 2: reload
            Keys.Q,             // 3: swap
            Keys.Z,             // 4: left bumper
            Keys.C,             // 5: right bumper
            Keys.BACKSPACE,     // 6: back
            Keys.P,             // 7: start
    };

    private final Array<ControllerListener> listeners = new Array<ControllerListener>();

    private static boolean down(int key) {
        return key >= 0 && Gdx.input.isKeyPressed(key);
    }

    @Override
    public boolean getButton(int buttonCode) {
        return buttonCode >= 0 && buttonCode < BUTTONS.length && down(BUTTONS[buttonCode]);
    }

    @Override
    public float getAxis(int axisCode) {
        if (axisCode < 0 || axisCode >= AXES.length) return 0f;
        return (down(AXES[axisCode][1]) ? 1f : 0f) - (down(AXES[axisCode][0]) ? 1f : 0f);
    }

    /** The arrow keys, two of them giving a diagonal. */
    @Override
    public PovDirection getPov(int povCode) {
        if (povCode != 0) return PovDirection.center;
        int x = (down(Keys.RIGHT) ? 1 : 0) - (down(Keys.LEFT) ? 1 : 0);
        int y = (down(Keys.UP) ? 1 : 0) - (down(Keys.DOWN) ? 1 : 0);
        if (y > 0) return x > 0 ? PovDirection.northEast : x < 0 ? PovDirection.northWest : PovDirection.north;
        if (y < 0) return x > 0 ? PovDirection.southEast : x < 0 ? PovDirection.southWest : PovDirection.south;
        return x > 0 ? PovDirection.east : x < 0 ? PovDirection.west : PovDirection.center;
    }

    @Override
    public boolean getSliderX(int sliderCode) {
        return false;
    }

    @Override
    public boolean getSliderY(int sliderCode) {
        return false;
    }

    @Override
    public Vector3 getAccelerometer(int accelerometerCode) {
        return Vector3.Zero;
    }

    @Override
    public void setAccelerometerSensitivity(float sensitivity) {
    }

    @Override
    public String getName() {
        return "Keyboard gamepad (stand-in)";
    }

    @Override
    public void addListener(ControllerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ControllerListener listener) {
        listeners.removeValue(listener, true);
    }
}
