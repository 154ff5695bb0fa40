/*
 * Holds the settings observers and calls each one's settingsChanged when notifyObservers runs.
 */
package ru.selvilin.medved.settings;

import com.badlogic.gdx.utils.Array;

/**
 * Keeps the observers told of every settings change.
 */
public class SettingsObservable
{
    public interface SettingsObserver
    {
        void settingsChanged();
    }

    private final Array<SettingsObserver> observers = new Array<>();

    public void addSettingsObserver(SettingsObserver observer)
    {
        observers.add(observer);
    }

    public void removeSettingsObserver(SettingsObserver observer)
    {
        // Removal compares by identity, so only that very observer object is taken out.
        observers.removeValue(observer, true);
    }

    public void notifyObservers()
    {
        // Looping over a fresh copy lets an observer add or remove observers from inside
        // settingsChanged without upsetting this loop.
        for (SettingsObserver observer : observers.toArray(SettingsObserver.class))
            observer.settingsChanged();
    }
}
