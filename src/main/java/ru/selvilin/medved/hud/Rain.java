/*
 * Draws full-screen rain that exists only while the particles setting is on. It observes settings
 * to create or dispose the effect at runtime. resize reloads the effect definition and stretches
 * its spawn width, emission and particle life so that drops spawned along the top edge cover the
 * whole screen. The effect advances by PhysicExtension.delta, not by the delta passed to act.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.settings.SettingsController;
import ru.selvilin.medved.settings.SettingsObservable;

public class Rain extends Actor implements Disposable, PhysicUtils.Resizable, SettingsObservable.SettingsObserver {
    private ParticleEffect effect = null;
    
    public Rain() {
        SettingsController.addObserver(this);
        if (!SettingsController.isParticlesEnabled())
            return;
        
        // The effect starts empty; its emitters are loaded only in resize.
        effect = new ParticleEffect();
    }
    
    @Override
    public void settingsChanged() {
        if (effect == null && SettingsController.isParticlesEnabled()) {
            effect = new ParticleEffect();
            // No resize event arrives when the setting changes, so the new effect is loaded and
            // fitted to the current screen here.
            resize(MainClass.screenWidth, MainClass.screenHeight);
        } else if (effect != null && !SettingsController.isParticlesEnabled()) {
            effect.dispose();
            effect = null;
        }
    }
    
    @Override
    public void act(float delta) {
        super.act(delta);
        
        if (effect != null)
            effect.update(PhysicExtension.delta);
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (effect != null)
            effect.draw(batch);
    }
    
    @Override
    public void dispose() {
        if (effect != null)
            effect.dispose();
        effect = null;
        SettingsController.removeObserver(this);
    }
    
    @Override
    public void resize(int width, int height) {
        if (effect == null)
            return;
        
        effect.dispose();
        
        TextureAtlas atlas = ResourceManager.getParticlesAtlas();
        // The definition is reloaded on every resize, so scaleEffect and the multipliers start
        // from the file's values each time instead of compounding.
        effect.load(Gdx.files.internal("particles/rain"), atlas);
        
        ParticleEmitter.ScaledNumericValue spawnWidth = effect.getEmitters().first().getSpawnWidth();
        ParticleEmitter.ScaledNumericValue spawnEmission = effect.getEmitters().first().getEmission();
        ParticleEmitter.ScaledNumericValue lifeTime = effect.getEmitters().first().getLife();
        
        final float effectWidth = 1200;
        final float effectAngle = 250;
        final float effectVelocity = 500;
        final float effectLifeTimeMax = 2000;
        final float effectLifeTimeMin = 1000;

        // This is how far a drop falls in its longest life: 2000 ms * 0.001 * 500 * |sin 250°| ≈ 2
        // * 500 * 0.94 ≈ 940.
        final float effectHeight = effectLifeTimeMax * 0.001f * effectVelocity * Math.abs(MathUtils.sinDeg(effectAngle));
        // Example: height 720 gives 720 / 940 ≈ 0.77, so particle life shrinks to match a shorter
        // screen.
        float heightFactor = height / effectHeight;
        
        // This is the horizontal drift over the full screen height at 250°: |tan 250°| ≈ 2.75, so
        // a height of 720 gives about 262. The spawn line is widened by this amount so slanted
        // drops still reach every column.
        float space = height / (float)Math.abs(Math.tan(effectAngle * MathUtils.degreesToRadians));
        // Example: width 1280 gives (1280 + 262) / 1200 ≈ 1.29, which scales both spawn width and
        // emission so drop density stays even.
        float widthFactor = (width + space) / effectWidth;
        
        effect.scaleEffect(MainClass.scaleFactor);
        spawnWidth.setHigh(effectWidth * widthFactor);
        spawnEmission.setHigh(spawnEmission.getHighMin() * widthFactor, spawnEmission.getHighMax() * widthFactor);
        // scaleEffect also scales particle velocity, so dividing life by scaleFactor keeps the
        // fall distance equal to the screen height.
        lifeTime.setHigh(effectLifeTimeMin * heightFactor / MainClass.scaleFactor, effectLifeTimeMax * heightFactor / MainClass.scaleFactor);
        
        // Drops spawn along a line starting at the top-left corner.
        effect.setPosition(0, height);
        effect.reset();
    }
}
