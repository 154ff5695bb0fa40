/*
 * Sizes an atlas region once, in world units, from its pixel size and a whole-number scale, then
 * draws it centred on a given point and turned about that centre.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import ru.selvilin.medved.screens.gamescreen.GameStage;

/**
 * A key frame drawn centred on a point in world units: region pixels / 64 times its scale.
 */
public class ZimRegion
{
    private final AtlasRegion region;
    private final float width, height;

    public ZimRegion(AtlasRegion region, int scale)
    {
        this.region = region;
        width = region.getRegionWidth() / GameStage.WORLD_TO_SCREEN * scale;
        height = region.getRegionHeight() / GameStage.WORLD_TO_SCREEN * scale;
    }

    public void draw(Batch batch, float x, float y, float rotation)
    {
        float halfWidth = width * 0.5f, halfHeight = height * 0.5f;
        // The origin is half the size so the rotation pivots on the centre, and the scale factors
        // stay 1 because width and height already include the scale.
        batch.draw(region, x - halfWidth, y - halfHeight, halfWidth, halfHeight, width, height, 1, 1, rotation);
    }
}
