package ru.selvilin.medved;

import ru.selvilin.medved.screens.gamescreen.GameStage;

/**
 * Global switches read across the game.
 */
public class SuperClass
{
    public static final String VERSION_NUMBER = "1.0";

    public static boolean forceMobileInput = false;
    public static boolean forceA2Assets = false;
    public static boolean ignoreMultipleResources = false;
    public static boolean immortality = false;
    public static boolean enemiesOff = false;
    public static boolean renderLightTriggers = false;
    public static boolean bossEnabled = true;

    /**
     * How far beyond its radius a light wakes, and its least reach: a light is on whenever it can
     * be on screen.
     */
    public static float lightBorderDist = GameStage.maxVisibleDiagonal * 0.5f;
    public static float lightCenterDist = GameStage.maxVisibleDiagonal * 0.5f;
}
