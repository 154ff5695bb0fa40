/*
 * Implements a libGDX Controller whose state lives in public fields the tests write, so the game's
 * input code polls it like a real gamepad. The nested Manager is the ControllerManager that
 * Controllers creates by class name; its constructor makes the single pad and stores it in the
 * static pad field, where the tests reach it. Only buttons, axes and the hat carry state: sliders
 * read false, the accelerometer is zero, and listeners added to the pad are dropped, so the game
 * sees changes only by polling.
 */
package ru.selvilin.medved.inputcontroller;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

/** A gamepad the test holds: its axes, hat and buttons are what the test sets, on the game's thread. */
public class TestPad implements Controller {
    /**
     * Eight axes and twelve buttons; a code outside these ranges throws
     * ArrayIndexOutOfBoundsException in getAxis or getButton.
     */
    public final float[] axes = new float[8];
    public final boolean[] buttons = new boolean[12];
    public PovDirection pov = PovDirection.center;

    /**
     * Replaced each time a Manager is built, so it holds the pad of the latest game.
     */
    public static TestPad pad;

    /** Offers the one TestPad; Controllers builds it by name from Controllers.preferredManager. */
    public static class Manager implements ControllerManager {
        private final Array<Controller> controllers = new Array<Controller>();
        private final Array<ControllerListener> listeners = new Array<ControllerListener>();

        public Manager() {
            pad = new TestPad();
            controllers.add(pad);
        }

        public Array<Controller> getControllers() { return controllers; }
        public void addListener(ControllerListener listener) { listeners.add(listener); }
        public void removeListener(ControllerListener listener) { listeners.removeValue(listener, true); }
        public Array<ControllerListener> getListeners() { return listeners; }
        public void clearListeners() { listeners.clear(); }
    }

    public boolean getButton(int buttonCode) { return buttons[buttonCode]; }
    public float getAxis(int axisCode) { return axes[axisCode]; }
    /**
     * Every hat code reads the same single pov.
     */
    public PovDirection getPov(int povCode) { return pov; }
    public boolean getSliderX(int sliderCode) { return false; }
    public boolean getSliderY(int sliderCode) { return false; }
    public Vector3 getAccelerometer(int accelerometerCode) { return Vector3.Zero; }
    public void setAccelerometerSensitivity(float sensitivity) { }
    public String getName() { return "test pad"; }
    public void addListener(ControllerListener listener) { }
    public void removeListener(ControllerListener listener) { }
}
