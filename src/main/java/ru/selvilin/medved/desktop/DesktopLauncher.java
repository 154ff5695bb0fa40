/*
 * Opens the game in an 800 by 600 desktop window; the Lwjgl3Application constructor runs the game
 * loop on the calling thread and returns only when the game exits.
 */
package ru.selvilin.medved.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import ru.selvilin.medved.MainClass;

public class DesktopLauncher
{
    public static void main(String[] args)
    {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(800, 600);
        new Lwjgl3Application(new MainClass(), config);
    }
}
