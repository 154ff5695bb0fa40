/*
 * Scene actor that plays short frame animations for bullet impacts and blood splashes from the
 * particles atlas. The constructor builds one shared Animation per EffectType and pre-fills a pool
 * of effect records. showExplosion and showBlood take records through the static instance, act
 * advances them and returns finished ones to the pool, and draw renders each record's current
 * frame. dispose clears the static references.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

/**
 * class that handles visual effects except particenles
 * */
public class VisualEffectsController extends Actor implements Disposable
{
    private Pool<EffectDesc> pool;
    private Array<EffectDesc> descArray;

    private static VisualEffectsController instance;

    private enum EffectType
    {
        Explosion,
        Blood1,
        Blood2;

        /**
         * Shared by all effects of a type; set in the constructor and nulled by dispose.
         */
        Animation animation;
    }

    private static class EffectDesc
    {
        public EffectType type;
        public float positionX;
        public float positionY;
        public float rotation;
        public float stateTime;
    }

    public VisualEffectsController()
    {
        instance = this;

        TextureAtlas atlas = ResourceManager.getParticlesAtlas();

        // Unordered array: removeIndex moves the last element into the gap, which act's backward
        // loop has already visited.
        descArray = new Array<>(false, 8);
        //initialize animations
        Array<AtlasRegion> regions = atlas.findRegions("bullet_impact");
        Array<ZimRegion> zimRegions = new Array<>(regions.size);
        for (AtlasRegion region : regions)
            zimRegions.add(new ZimRegion(region, 1));
        // Each frame lasts 1/30 s, so an animation of six regions finishes after 0.2 s.
        EffectType.Explosion.animation = new Animation(1f / 30, zimRegions);

        regions = atlas.findRegions("bloodsplash");
        zimRegions = new Array<>(regions.size);
        for (AtlasRegion region : regions)
            zimRegions.add(new ZimRegion(region, 8));
        EffectType.Blood1.animation = new Animation(1f / 30, zimRegions);
        regions = atlas.findRegions("bloodsplash02");
        zimRegions = new Array<>(regions.size);
        for (AtlasRegion region : regions)
            zimRegions.add(new ZimRegion(region, 8));
        EffectType.Blood2.animation = new Animation(1f / 30, zimRegions);

        //initialize pool and fill it
        int capacity = 8;
        // Pre-filled below with eight records; obtain creates more through newObject when the pool
        // runs empty.
        pool = new Pool<EffectDesc>()
        {
            @Override
            protected EffectDesc newObject()
            {
                return new EffectDesc();
            }
        };

        for (int i = 0; i < capacity; i++)
            pool.free(new EffectDesc());
    }

    @Override
    public void act(float delta)
    {
        //update active effects
        for (int i = descArray.size - 1; i >= 0; i--)
        {
            EffectDesc desc = descArray.get(i);
            desc.stateTime += delta;
            // Finished records go back to the pool, so draw only sees running animations even
            // though it asks for looping frames.
            if (desc.type.animation.isAnimationFinished(desc.stateTime))
                pool.free(descArray.removeIndex(i));
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        ZimRegion frame;
        //render every active effect from pool
        for (EffectDesc desc : descArray)
        {
            // The cast holds because every animation here is built from ZimRegion frames.
            frame = (ZimRegion)desc.type.animation.getKeyFrame(desc.stateTime, true);
            frame.draw(batch, desc.positionX, desc.positionY, desc.rotation);
        }
    }

    /**
     * shows animation of explosion at given point
     * */
    public static void showExplosion(float x, float y)
    {
        EffectDesc desc = instance.pool.obtain();
        desc.positionX = x;
        desc.positionY = y;
        // Explosions get a random rotation in degrees; blood uses the caller's rotation.
        desc.rotation = MathUtils.random(0f, 360f);
        desc.stateTime = 0f;
        desc.type = EffectType.Explosion;

        instance.descArray.add(desc);
    }

    /**
     * shows animation of blood at given point with given rotation
     * */
    public static void showBlood(float x, float y, float rotation)
    {
        EffectDesc desc = instance.pool.obtain();
        desc.positionX = x;
        desc.positionY = y;
        desc.rotation = rotation;
        desc.stateTime = 0f;
        // Either splash variant, with equal chance.
        desc.type = MathUtils.randomBoolean() ? EffectType.Blood1 : EffectType.Blood2;

        instance.descArray.add(desc);
    }

    /**
     * called to desing this class to avoid memory leaks
     * */
    @Override
    public void dispose()
    {
        //class is extremely simple, so avoid some difficalt logics
        instance = null;
        // Enum constants outlive this actor, so their animations are cleared here; a new
        // controller rebuilds them.
        EffectType.Blood1.animation = null;
        EffectType.Blood2.animation = null;
        EffectType.Explosion.animation = null;
    }
}
