/*
 * Shows the current weapon's icon with an ammo count label to its right, placed down from the top
 * edge of the screen. The constructor stores itself as the shared instance, so the static setters
 * reach it. Changing the weapon loads the new drawable, sizes the image to that drawable's minimum
 * size, and reruns reset with no left neighbour. That rerun only recomputes the vertical position
 * and the label's place. A reset given a neighbour x is what sets the horizontal position and the
 * scales.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.hero.Weapon;

/**
 * Shows the current weapon's image and a "magazine/reserve" ammo label. The static methods act on
 * the last constructed instance, so they throw once dispose has cleared it.
 */
public class BulletsHUD extends Group implements Disposable {
    
    private Image image;
    private Label label;
    
    private static BulletsHUD instance;
    private Skin skin;
    
    public BulletsHUD(Skin skin, Weapon firstWeapon) {
        this.skin = skin;
        // Without transform the group skips its own transform matrix when drawing, and each
        // child's scale and position do the sizing.
        setTransform(false);
        
        instance = this;
        
        image = new Image();
        label = new Label("", skin);
        
        addActor(image);
        addActor(label);
        
        // The label must already exist here, because instanceSetWeapon calls reset, which
        // positions the label.
        instanceSetWeapon(firstWeapon);
        
        setAmount(firstWeapon.bulletsMazagineAmount, firstWeapon.outBulletsAmount);
    }
    
    /**
     * leftNeighbour is the x at which the HUD starts. When it is null, the current x and scales
     * are kept and only the height-derived values change. Example: height 720, image height 32,
     * scaleFactor 2 gives imageY = 720 - (32 + 20) * 2 = 616.
     */
    public void reset(Float leftNeighbour, int width, int height) {
        float topImagePadding = 20.f;
        float leftLabelPadding = 8;
        
        float imageY = height - (image.getHeight() + topImagePadding ) * MainClass.scaleFactor;
        
        if (leftNeighbour != null) {
            float leftImagePadding = 20f;
            float imageX = leftNeighbour + leftImagePadding * MainClass.scaleFactor;
            
            image.setScale(MainClass.scaleFactor);
            image.setPosition(imageX, imageY);
            
            final float textScale = 0.7f;
            label.setFontScale(textScale * MainClass.scaleFactor);
            label.setScaleX(MainClass.scaleFactor);
        } else {
            image.setY(imageY);
        }
        
        // The label is as tall as the scaled image, so its text lines up with the icon's height.
        label.setHeight(image.getHeight() * MainClass.scaleFactor);
        // The label sits 8 scaled units past the image's scaled right edge. Example: image x 230,
        // width 48, scale 2 gives 230 + (48 + 8) * 2 = 342.
        label.setPosition(image.getX() + (image.getWidth() + leftLabelPadding) * MainClass.scaleFactor, imageY);
    }
    
    /**
     * The text takes the form "magazine/reserve", for example 12 and 30 give "12/30".
     */
    public static void setAmount(int magazineAmount, int reserveAmount) {
        instance.label.setText(magazineAmount + "/" + reserveAmount);
    }
    
    public static void setWeaponImage(Weapon weapon) {
        instance.instanceSetWeapon(weapon);
    }
    
    private void instanceSetWeapon(Weapon weapon) {
        Drawable drawable = skin.getDrawable(weapon.getDrawableName());
        
        image.setDrawable(drawable);
        image.setWidth(drawable.getMinWidth());
        image.setHeight(drawable.getMinHeight());
        
        // The drawable's size may have changed, so the layout below it is recomputed at the
        // current screen size.
        reset(null, MainClass.screenWidth, MainClass.screenHeight);
    }
    
    @Override
    public void dispose() {
        image = null;
        label = null;
        instance = null;
    }
}
