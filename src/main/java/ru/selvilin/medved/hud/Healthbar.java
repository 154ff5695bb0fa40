/*
 * Draws a nine-patch frame and a filler strip whose width follows the remaining life out of 100.
 * The static methods act on the last constructed instance. reset must run before the first draw,
 * because it creates the background image and positions both parts from the top-left corner. It
 * returns the frame's right edge for other HUD parts to lay out against.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;

public class Healthbar extends Actor implements Disposable {
    
    private Image background;
    private Image filler;
    
    /**
     * Filler width at full life in unscaled units; the screen scale is applied separately through
     * setScale.
     */
    private static final float maxFillerWidth = 200f;
    private static final float maxLife = 100f;
    private float curLife;
    
    public static Healthbar instance;
    
    private TextureAtlas atlas;
    
    public Healthbar(TextureAtlas atlas) {
        instance = this;
        curLife = maxLife;
        this.atlas = atlas;
        
        filler = new Image(atlas.findRegion("healthfiller"));
        filler.setWidth(maxFillerWidth);
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        background.draw(batch, parentAlpha);
        filler.draw(batch, parentAlpha);
    }
    
    public float reset(int width, int height) {
        NinePatch patch = atlas.createPatch("healthbar");
        patch.scale(MainClass.scaleFactor, MainClass.scaleFactor);
        
        background = new Image(patch);
        // The frame is 10 units wider than a full filler, which leaves the 5-unit inset used below
        // on each side.
        background.setWidth((maxFillerWidth + 10) * MainClass.scaleFactor);
        // The frame sits 30 scaled units from the left and top. Its height already includes the
        // patch scale.
        background.setPosition(30 * MainClass.scaleFactor, height - background.getHeight() - 30 * MainClass.scaleFactor);
        
        filler.setScale(MainClass.scaleFactor);
        
        filler.setPosition(background.getX() + 5 * MainClass.scaleFactor, background.getY() + 6 * MainClass.scaleFactor);
        
        return background.getX() + background.getWidth();
    }
    
    /**
     * Life is clamped at 0, and the method returns true only when it reaches 0. Example: life 30
     * minus 50 gives 0, width 0 and true. Life 100 minus 25 gives 75 and width 150.
     */
    public static boolean substractLife(float amount) {
        instance.curLife = Math.max(instance.curLife - amount, 0);
        instance.filler.setWidth(maxFillerWidth * (instance.curLife / maxLife));
        
        return instance.curLife == 0;
    }
    
    public static void addLife(float amount) {
        // Life is clamped at 100, so healing never widens the filler past 200.
        instance.curLife = Math.min(instance.curLife + amount, maxLife);
        instance.filler.setWidth(maxFillerWidth * (instance.curLife / maxLife));
    }
    
    public static boolean isLifeFull() {
        return instance.curLife >= maxLife;
    }
    
    @Override
    public void dispose() {
        instance = null;
    }
}
