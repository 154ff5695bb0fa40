/*
 * Wraps one settings row widget in a padded container. Pointer entry on the row is reported to a
 * delegate by row index, and left or right commands are forwarded to the wrapped actor. Only
 * VolumePicker and SettingsScreen.SettingsLabel react to these commands; any other actor ignores
 * them. setActive marks the row with an "orange" background and shows the picker's arrows.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.selvilin.medved.screens.SettingsScreen;

public class EnterContainer extends Container<Actor> {
    public interface EnterContainerDelegate {
        void enterContainerEntered(int rowIndex);
    }
    
    private Skin skin;
    /**
     * 30 units of horizontal padding on each side, reapplied by setActive.
     */
    private static final float padRight = 30, padLeft = 30;
    
    public EnterContainer(Actor actor, Skin skin, int rowIndex, EnterContainerDelegate delegate) {
        super(actor);
        
        this.skin = skin;
    
        setTransform(false);
        
        padRight(padRight); padLeft(padLeft);
        
        setTouchable(Touchable.enabled);
        
        // enter fires when a pointer moves onto the container, so hovering a row reports its index
        // without a click.
        addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                delegate.enterContainerEntered(rowIndex);
            }
        });
    }
    
    public void switchRight() {
        if (getActor() instanceof VolumePicker) {
            ((VolumePicker) getActor()).appendVolume();
        } else if (getActor() instanceof SettingsScreen.SettingsLabel) {
            ((SettingsScreen.SettingsLabel) getActor()).changeState();
        }
    }
    
    public void switchLeft() {
        if (getActor() instanceof VolumePicker) {
            ((VolumePicker) getActor()).prependVolume();
        } else if (getActor() instanceof SettingsScreen.SettingsLabel) {
            ((SettingsScreen.SettingsLabel) getActor()).changeState();
        }
    }
    
    public void setActive(boolean active) {
        if (getActor() instanceof VolumePicker) {
            ((VolumePicker) getActor()).showArrows(active);
        }
        
        if (active)
            setBackground(skin.getDrawable("orange"));
        else
            setBackground(null);
    
        // Container's setBackground resets padding from the drawable's insets, so the fixed side
        // padding is set again after every background change.
        padRight(padRight); padLeft(padLeft);
    }
}
