/*
 * Callbacks for HUD button presses; restartClicked also passes a level number.
 */
package ru.selvilin.medved.hud;

public interface HudDelegate {
    void swapWeaponClicked();
    void exitClicked();
    void restartClicked(int levelNumber);
    void settingsClicked();
    void reloadClicked();
    void dodgeClicked();
    void actionClicked();
}
