/*
 * Scene actor that spawns, updates and draws pooled shell particle effects, active only while
 * particles are enabled in the settings. A null effects list marks the disabled state: the
 * constructor and settingsChanged build the pool and list through initialize, free tears them
 * down, and act, draw and spawnShell return early while it is null. spawnShell is static and
 * reaches the last constructed instance.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.settings.SettingsController;
import ru.selvilin.medved.settings.SettingsObservable;
import ru.selvilin.medved.screens.gamescreen.GameStage;

/**
 * actor class that holds particles effects
 * provides methods to spawn different particles to other actor classes
 * */
public class Particles extends Actor implements Disposable, SettingsObservable.SettingsObserver
{
    private ParticleEffectPool shellEffectsPool;
    private Array<PooledEffect> effects;
    private static Particles instance;
    private ParticleEffect shellEffect;

    /**
     * Registers as an observer even when particles are disabled, so enabling them later calls
     * initialize.
     */
    public Particles() {
        instance = this;
        SettingsController.addObserver(this);
        effects = null;

        if (!SettingsController.isParticlesEnabled())
            return;

        initialize();
    }

    /**
     * initialization for spawning particles effects
     * */
    private void initialize()
    {
        effects = new Array<>();
        TextureAtlas atlas = ResourceManager.getParticlesAtlas();

        shellEffect = new ParticleEffect();
        // Needs the particles atlas loaded by ResourceManager.loadGameAssets.
        shellEffect.load(Gdx.files.internal("particles/shell"), atlas);

        // The template is scaled to world units before the pool is built from it.
        shellEffect.scaleEffect(GameStage.SCREEN_TO_WORLD);
        // The pool starts empty, with room for 5 freed effects, and keeps at most 10 of them.
        shellEffectsPool = new ParticleEffectPool(shellEffect, 5, 10);
    }

    @Override
    public void settingsChanged()
    {
        if (effects == null && SettingsController.isParticlesEnabled())
            initialize();
        else if (effects != null && !SettingsController.isParticlesEnabled())
            free();
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
        if (effects == null)
            return;
        //update all active effects
        PooledEffect effectToUpdate;
        // Iterating backwards lets removeIndex drop a finished effect without skipping the next
        // one; free returns it to the pool for spawnShell to reuse.
        for (int i = effects.size - 1; i >= 0; i--)
        {
            effectToUpdate = effects.get(i);
            effectToUpdate.update(delta);
            if (effectToUpdate.isComplete())
            {
                effectToUpdate.free();
                effects.removeIndex(i);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);
        if (effects == null)
            return;
        for (PooledEffect effect : effects)
            effect.draw(batch);
    }

    /**
     * spawns shell particle effect
     * */
    public static void spawnShell(float posX, float posY)
    {
        // Does nothing while particles are disabled, so callers need not check the setting.
        if (instance.effects == null)
            return;
        PooledEffect effect = instance.shellEffectsPool.obtain();
        effect.setPosition(posX, posY);
        instance.effects.add(effect);
    }

    @Override
    public void dispose()
    {
        // free dereferences the pool and template, which exist only while effects is non-null.
        if (effects != null)
            free();
        instance = null;
        SettingsController.removeObserver(this);
    }

    /**
     * frees all particle effects
     * */
    private void free()
    {
        // Nulling the pool and list returns this actor to the disabled state that settingsChanged
        // and the early returns test.
        shellEffectsPool.clear();
        shellEffectsPool = null;
        effects.clear();
        effects = null;

        shellEffect.dispose();
    }

    private static void rotateEffect(PooledEffect effect, float angle)
    {
        ParticleEmitter.ScaledNumericValue val = effect.getEmitters().first().getAngle();
        float distance = (val.getHighMax() - val.getHighMin()) / 2f;
        float max = angle + distance;
        float min = angle - distance;
        val.setHigh(max, min);
        val.setLow(angle);
    }
}
