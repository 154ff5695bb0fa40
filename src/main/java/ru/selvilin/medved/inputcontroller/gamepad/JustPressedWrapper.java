package ru.selvilin.medved.inputcontroller.gamepad;

import com.badlogic.gdx.controllers.Controller;

/**
 * Sets justPressed for the one update on which its button goes down.
 */
public class JustPressedWrapper {

    private final int button;
    private boolean previousPressed = false;
    public boolean justPressed = false;

    public JustPressedWrapper(int button) {
        this.button = button;
    }

    public void update(Controller controller) {
        boolean pressed = controller.getButton(button);
        justPressed = pressed && !previousPressed;
        previousPressed = pressed;
    }
}
