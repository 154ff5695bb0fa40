/*
 * Game subclass that defers screen switches: setScreen with a dispose flag only records the
 * request. changeScreenIfNeeded later hides the current screen, optionally disposes it, then shows
 * the new one and sizes it to the window.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

import ru.selvilin.medved.screens.ZimScreen;

public class ZimGame extends Game
{
    private ZimScreen screenToChange;
    private boolean disposePrevious;

    @Override
    public void create()	{}

    /**
     * calls sscreen.show update methods if needed
     * */
    protected void changeScreenIfNeeded()
    {
        if (screenToChange != null)
        {
            if (screen != null)
            {
                screen.hide();
                if (disposePrevious)
                    screen.dispose();
            }
            screen = screenToChange;
            screenToChange = null;
            if (screen != null)
            {
                screen.show();
                screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }
        }
    }

    public void setScreen(Screen screen, boolean disposePrevious)
    {
        // A screen that is not a ZimScreen fails this cast at once; passing null cancels any
        // pending switch.
        this.screenToChange = (ZimScreen)screen;
        this.disposePrevious = disposePrevious;
    }

    //this method can not be used
    //because it changes current screen immediatly
    @Override
    public void setScreen(Screen screen)
    {
        throw new RuntimeException("use custom setScreen function instead");
    }
}
