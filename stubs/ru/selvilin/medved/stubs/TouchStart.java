// STAND-IN, not part of the game: starts the game as on a touch device, by setting
// SuperClass.forceMobileInput before it starts. The mouse is the finger. It holds no game logic.
package ru.selvilin.medved.stubs;

import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.desktop.DesktopLauncher;

public class TouchStart {
    public static void main(String[] args) {
        SuperClass.forceMobileInput = true;
        DesktopLauncher.main(args);
    }
}
