// STAND-IN, not part of the game: starts the game with the keyboard gamepad as its one connected
// controller, by naming KeyboardGamepadManager in Controllers.preferredManager before the game asks
// for controllers. It holds no game logic.
package ru.selvilin.medved.stubs;

import com.badlogic.gdx.controllers.Controllers;

import ru.selvilin.medved.desktop.DesktopLauncher;

public class GamepadStart {
    public static void main(String[] args) {
        Controllers.preferredManager = KeyboardGamepadManager.class.getName();
        DesktopLauncher.main(args);
    }
}
