/*
 * A separate stage with a screen viewport shows debug counters in the bottom-left corner. It shows
 * frames per second and milliseconds per frame, plus a lights count that is set through a static
 * setter on the last constructed instance. Its owner must call updateAndDraw every frame. That
 * call counts frames, refreshes the FPS and MPF labels once a second or more has built up, then
 * acts and draws the stage.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.screens.ZimStage;

public class StatusPanel extends ZimStage {
    
    private Label fpsLabel;
    private Label msLabel;
    private Label lightsLabel;
    
    private int fpsCounter = 0;
    private float time = 0;
    
    private static StatusPanel instance;
    
    private static final String fpsString = "FPS: ";
    private static final String lightsString = "LIGHTS: ";
    private static final String msString = "MPF: ";
    
    
    public StatusPanel(Batch batch) {
        // The caller's batch is shared with this stage.
        super(new ScreenViewport(), batch);
        
        instance = this;
    
        Skin skin = ResourceManager.getHudSkin();
        
        lightsLabel = new Label(lightsString + 0, skin);
        lightsLabel.setFontScale(0.5f);
        lightsLabel.setColor(Color.GREEN);
    
        fpsLabel = new Label("INITIALIZATION ...", skin);
        fpsLabel.setFontScale(0.5f);
        fpsLabel.setColor(Color.GREEN);
    
    
        msLabel = new Label("INITIALIZATION ...", skin);
        msLabel.setFontScale(0.5f);
        msLabel.setColor(Color.GREEN);
    
        Table table = new Table();
        table.setFillParent(true);
        table.setTransform(false);
        // Left-aligned cells in a bottom-left table stack the three lines against the bottom-left
        // corner.
        table.defaults().left();
        table.align(Align.bottomLeft);
        table.add(fpsLabel);
        table.row();
        table.add(msLabel);
        table.row();
        table.add(lightsLabel);
    
        addActor(table);
    }
    
    @Override
    public void dispose() {
        super.dispose();
        
        instance = null;
    }
    
    public static void setLightsAmount(int lightsAmount) {
        instance.lightsLabel.setText(lightsString + lightsAmount);
    }
    
    public void updateAndDraw (final float delta) {
        fpsCounter++;
        time +=delta;
    
        // Example: 60 frames over 1.0 s shows FPS 60 and MPF as 1000 / 60 ≈ 16.7 passed through
        // ZimUtils.round. Setting time back to 0 discards any overshoot past the second.
        if(time >= 1) {
            fpsLabel.setText(fpsString + fpsCounter);
            msLabel.setText(msString + ZimUtils.round(1000.f / fpsCounter));
            fpsCounter = 0;
            time = 0;
        }
    
        act(delta);
        draw();
    }
}
