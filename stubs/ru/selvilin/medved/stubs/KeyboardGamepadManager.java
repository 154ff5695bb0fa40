// STAND-IN, not part of the game: the gdx-controllers ControllerManager that GamepadStart selects
// through Controllers.preferredManager. It offers one connected KeyboardGamepad and never reports a
// connection or a disconnection. It holds no game logic.
package ru.selvilin.medved.stubs;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.utils.Array;

public class KeyboardGamepadManager implements ControllerManager {
    private final Array<Controller> controllers = new Array<Controller>();
    private final Array<ControllerListener> listeners = new Array<ControllerListener>();

    public KeyboardGamepadManager() {
        controllers.add(new KeyboardGamepad());
    }

    @Override
    public Array<Controller> getControllers() {
        return controllers;
    }

    @Override
    public void addListener(ControllerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ControllerListener listener) {
        listeners.removeValue(listener, true);
    }

    @Override
    public Array<ControllerListener> getListeners() {
        return listeners;
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }
}
