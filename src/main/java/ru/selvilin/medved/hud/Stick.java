/*
 * Draws an on-screen stick on the left or right side. In garage mode only the resting stick image
 * is drawn, at a fixed corner position. Otherwise the border and the pressed knob are drawn
 * centred on positions the delegate supplies each frame. resize must run before act and draw are
 * used, because it computes the corner position, the scales and the half-size offsets used for
 * centring.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.physic.PhysicUtils;

public class Stick extends Actor implements Disposable, PhysicUtils.Resizable {
    /**
     * The two positions are treated as centre points; act subtracts half sizes to get each image's
     * bottom-left corner.
     */
    public interface StickDelegate {
        boolean isGarage();
        Vector2 getStickPosition();
        Vector2 getStickBorderPosition();
    }
    
    private Image stickImage;
    private Image stickPressedImage;
    private Image stickBorderImage;
    private StickDelegate delegate;
    /**
     * Half sizes in scaled units, recomputed in resize, that turn centre points into bottom-left
     * positions.
     */
    private float halfStickWidth, halfStickHeight, halfBorderWidth, halfBorderHeight;
    private int align; // Align.left || Align.right
    
    public Stick(int align, StickDelegate delegate, String stickName, String stickPressedName) {
        this.align = align;
        this.delegate = delegate;
    
        Skin skin = ResourceManager.getHudSkin();
        stickImage = new Image(skin, stickName);
        stickPressedImage = new Image(skin, stickPressedName);
        stickBorderImage = new Image(skin, "stickBorder");
    }
    
    @Override
    public void act(float delta) {
        // In garage mode nothing moves, because draw then uses only the resting image.
        if (!delegate.isGarage()) {
            Vector2 stickPosition = delegate.getStickPosition();
            Vector2 stickBorderPosition = delegate.getStickBorderPosition();
        
            stickPressedImage.setPosition(stickPosition.x - halfStickWidth, stickPosition.y - halfStickHeight);
            stickBorderImage.setPosition(stickBorderPosition.x - halfBorderWidth, stickBorderPosition.y - halfBorderHeight);
        }
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (delegate.isGarage()) {
            stickImage.draw(batch, parentAlpha);
        } else {
            stickBorderImage.draw(batch, parentAlpha);
            stickPressedImage.draw(batch, parentAlpha);
        }
    }
    
    @Override
    public void resize(int width, int height) {
        Vector2 garagePosition;
        
        // On the right the resting image keeps a 40-unit margin, but its offset uses the pressed
        // knob's width. Example: width 1280, knob 100, scale 1.5 gives x = 1280 - 210 = 1070 and y
        // = 60.
        if (align == Align.right) {
            garagePosition = new Vector2(width - (40 + stickPressedImage.getWidth()) * MainClass.scaleFactor, 40 * MainClass.scaleFactor);
        } else if (align == Align.left) {
            garagePosition = new Vector2(40, 40).scl(MainClass.scaleFactor);
        } else {
            // Any other alignment, such as Align.center, throws here.
            throw new RuntimeException("onlty right and left alignments are alowed");
        }
    
        stickImage.setPosition(garagePosition.x, garagePosition.y);
        stickImage.setScale(MainClass.scaleFactor);
        stickPressedImage.setScale(MainClass.scaleFactor);
        stickBorderImage.setScale(MainClass.scaleFactor);
        // Image width ignores setScale, so the scale is multiplied in by hand.
        halfStickWidth = stickPressedImage.getWidth() * MainClass.scaleFactor * 0.5f;
        halfStickHeight = stickPressedImage.getHeight() * MainClass.scaleFactor * 0.5f;
        
        halfBorderWidth = stickBorderImage.getWidth() * MainClass.scaleFactor * 0.5f;
        halfBorderHeight = stickBorderImage.getHeight() * MainClass.scaleFactor * 0.5f;
    }
    
    @Override
    public void dispose() {
        // Only references are dropped; the skin's drawables are left alone.
        stickPressedImage = null;
        stickBorderImage = null;
        stickImage = null;
        delegate = null;
    }
}
