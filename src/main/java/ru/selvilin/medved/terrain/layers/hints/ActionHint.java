/*
 * Shows the prompt for the action input as a single image from the HUD skin, picked by platform,
 * input device and whether the highlighted variant was requested. init places that wrapped widget,
 * draw paints it, and hit converts layer coordinates into its scaled local space. Only the plain
 * mobile image reacts to touches, forwarding them to the input controller as an action click.
 */
package ru.selvilin.medved.terrain.layers.hints;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class ActionHint extends Hint {
    private Widget widget;
    private HintsLayer.HintType hintType;

    public ActionHint (boolean hightlighted){
        // Stored so that HintsLayer returns this instance to the pool of the same variant it came
        // from.
        hintType = hightlighted ? HintsLayer.HintType.ActionP : HintsLayer.HintType.Action;

        Skin hintSkin = ResourceManager.getHudSkin();
        // Desktop images are chosen unless running on Android or mobile input is forced; the
        // nested if/else then chooses gamepad or keyboard art. This runs once per instance, and
        // pooled instances are reused without running it again.
        if (Gdx.app.getType() != Application.ApplicationType.Android && !SuperClass.forceMobileInput)
            if (InputController.instance.gamepadDriven)
                widget = new Image(hintSkin, hightlighted ? "action_gamepad_p" : "action_gamepad");
            else
                widget = new Image(hintSkin, hightlighted ? "action_keyboard_p" : "action_keyboard");
        else {
            if (hightlighted)
                widget = new Image(hintSkin, "action_mobile_p");
            else {
                Image mobileHint = new Image(hintSkin, "action_mobile");
                // Returning true claims the touch, so the action fires on touch-down rather than
                // on a completed click.
                mobileHint.addListener(new ClickListener(){
                    @Override
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        InputController.instance.actionClicked();
                        return true;
                    }
                });
                widget = mobileHint;
            }
        }
        // Brings the skin's pixel-sized image into world units.
        widget.setScale(GameStage.SCREEN_TO_WORLD);
    }


    @Override
    public void init(float posX, float posY, Object userData){
        widget.setPosition(posX, posY);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable){
        // The hint actor's own position is never set, so x and y are used as layer coordinates and
        // mapped into the widget's unscaled space; e.g. widget at (10, 5) with scale 0.5 turns
        // (11, 6) into (2, 2).
        return widget.hit((x - widget.getX()) / widget.getScaleX(), (y - widget.getY()) / widget.getScaleY(), touchable);
    }

    @Override
    public void draw(Batch batch, float parentAlpha){
        widget.draw(batch, parentAlpha);
    }

    @Override
    public HintsLayer.HintType getType() {
        return hintType;
    }
}
