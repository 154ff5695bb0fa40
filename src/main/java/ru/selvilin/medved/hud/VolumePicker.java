/*
 * A row of ten clickable dots sits between two arrow buttons and picks a volume from 0 to 100 in
 * steps of 10. Dots at or below the volume use "checkbox_p", and the others use "checkbox". Arrow
 * clicks and dot clicks go through setVolume, and so do appendVolume and prependVolume, which go
 * through ZimUtils.clickButton on the arrows. setVolume redraws the dots and notifies the callback
 * only when the value actually changes. The arrows start hidden until showArrows(true).
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.SnapshotArray;

import ru.selvilin.medved.ZimUtils;

public class VolumePicker extends Table {
    
    private Skin skin;
    
    private int volume;
    
    private ImageButton rightArrow;
    private ImageButton leftArrow;
    
    private VolumePickerCallback delegate;
    
    public interface VolumePickerCallback {
        void onChange(int volume);
    }
    
    public VolumePicker(Skin skin, int volume, VolumePickerCallback delegate) {
        setTransform(false);

        this.skin = skin;
        this.volume = volume;
        this.delegate = delegate;
        
        leftArrow = new ImageButton(skin, "leftArrow");
        leftArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The step is clamped at 0. Example: volume 5 gives max(-5, 0) = 0, and volume 35
                // gives 25.
                if (VolumePicker.this.volume > 0)
                    setVolume(Math.max(VolumePicker.this.volume - 10, 0));
            }
        });
        add(leftArrow);
        
        for (int i = 1; i <= 10; i++) {
            final int dotVolume = i * 10;
            // Example: volume 40 marks dots 10 to 40 pressed and 50 to 100 plain.
            Image im = new Image(skin, dotVolume > volume ? "checkbox" : "checkbox_p");
            im.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (VolumePicker.this.volume != dotVolume)
                        setVolume(dotVolume);
                }
            });
            add(im);
        }
        
        rightArrow = new ImageButton(skin, "rightArrow");
        rightArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The step is clamped at 100. Example: volume 95 gives min(105, 100) = 100.
                if (VolumePicker.this.volume < 100)
                    setVolume(Math.min(VolumePicker.this.volume + 10, 100));
            }
        });
        add(rightArrow);
        
        showArrows(false);
    }
    
    public void appendVolume() {
        ZimUtils.clickButton(rightArrow);
    }
    
    public void prependVolume() {
        ZimUtils.clickButton(leftArrow);
    }
    
    private void setVolume(int volume) {
        if (this.volume == volume)
            return;
        
        this.volume = volume;
        
        // The casts below depend on the add order in the constructor; a child inserted before the
        // dots would shift these indices.
        SnapshotArray<Actor> children = getChildren();
        
        // child 0 is the left arrow, children 1..10 are the volume dots
        for (int i = 1; i <= 10; i++) {
            int dotVolume = i * 10;
            ((Image)children.get(i)).setDrawable(skin, dotVolume > volume ? "checkbox" : "checkbox_p");
        }
        
        // With no callback, only the dots change.
        if (delegate != null)
            delegate.onChange(volume);
    }
    
    public void showArrows(boolean show) {
        rightArrow.setVisible(show);
        leftArrow.setVisible(show);
    }
    
    public int getVolume() {
        return volume;
    }
}
