/*
 * Turns the objects of a map layer into light descriptions for the lighting code. A polyline
 * object becomes a cone light whose apex is the polyline's middle point. Any other object is
 * treated as an ellipse and becomes a round light. Both kinds get a position and a radius in world
 * units. Optional object properties then override the colour, ray count, shadow mode and blinking,
 * and each finished LightDesc is added to the returned list.
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.lights.LightController;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class LightDesc {
    public Vector2 position;
    public float radius;
    public Color color;
    public int raysAmount;
    /**
     * Null unless the "blinktile" property is present.
     */
    public AnimatedTiledMapTile tile;
    public LightController.LightShadow shadowType;
    public int[] blinkIntervals;
    /**
     * Set only for lights built from polylines, and null for round lights.
     */
    public ConeLightParams coneParams;

    public static class ConeLightParams {
        public float direction;
        public float coneAngle;

        public ConeLightParams(float direction, float coneAngle) {
            this.direction = direction;
            this.coneAngle = coneAngle;
        }
    }


    public LightDesc(Vector2 position, float radius, int raysAmount, LightController.LightShadow shadowType, Color color) {
        this.shadowType = shadowType;
        this.raysAmount = raysAmount;
        this.position = position;
        this.radius = radius;
        this.color = color;

        tile = null;
        blinkIntervals = null;
    }

    /**
     * Every object that is not a polyline is cast to EllipseMapObject, so the layer must hold only
     * those two kinds.
     */
    public static Array<LightDesc> createLightsFromMapLayer(MapLayer layer, TiledMap map) {
        MapObjects lightObjects = layer.getObjects();
        Array<LightDesc> resultArray = new Array<LightDesc>();
        for (MapObject object : lightObjects) {
            Vector2 position;
            float radius;
            int raysAmountDefault;
            ConeLightParams coneParams = null;
            // Reads the first three points: the second is the apex, and the first and third mark
            // the two edges of the cone.
            if (object instanceof PolylineMapObject) {
                Polyline polyline = ((PolylineMapObject) object).getPolyline();
                float [] vertices = polyline.getTransformedVertices();
                Vector2 v1 = ZimUtils.vectorPool.obtain();
                v1.set(vertices[0] - vertices[2], vertices[1] - vertices[3]);
                v1.scl(GameStage.SCREEN_TO_WORLD);
                Vector2 v2 = ZimUtils.vectorPool.obtain();
                v2.set(vertices[4] - vertices[2], vertices[5] - vertices[3]);
                v2.scl(GameStage.SCREEN_TO_WORLD);
                position = new Vector2(vertices[2], vertices[3]);
                position.scl(GameStage.SCREEN_TO_WORLD);
                // Half of the angle between the two edges in degrees; the signed result is made
                // positive first.
                float coneAngle = Math.abs(v2.angle(v1)) * 0.5f;
                // The radius is the mean of the two edge lengths.
                radius = (v1.len() + v2.len()) * 0.5f;
                float angle1 = v1.angle();
                float angle2 = v2.angle();
                // normalize angles for correct angle of the cone
                float maxAngle = Math.max(angle1, angle2);
                float minAngle = Math.min(angle1, angle2);
                // Prevents averaging across the 0/360 seam: edges at 350 and 10 degrees differ by
                // 340, so 350 becomes -10 and the direction is (10 + -10) / 2 = 0 rather than 180.
                if (maxAngle - minAngle > 180f) {
                    maxAngle -= 360f;
                }
                float direction = (minAngle + maxAngle) * 0.5f;
                coneParams = new ConeLightParams(direction, coneAngle);
                // Cones default to 4 rays and round lights to 8, unless "raysamount" is set.
                raysAmountDefault = 4;

                ZimUtils.vectorPool.free(v1);
                ZimUtils.vectorPool.free(v2);
            } else {
                // ellipse
                EllipseMapObject ellipseMapObject = (EllipseMapObject) object;
                Ellipse ellipse = ellipseMapObject.getEllipse();
                // The mean of the half-width and half-height; a 64 by 32 ellipse gives 24.
                radius = (ellipse.width + ellipse.height) * 0.25f;
                // Adding the radius to the corner coordinates gives the centre, exactly so only
                // for circles; the radius is still in map units here and is scaled only
                // afterwards.
                position = new Vector2(ellipse.x + radius, ellipse.y + radius);
                position.scl(GameStage.SCREEN_TO_WORLD);
                radius *= GameStage.SCREEN_TO_WORLD;
                raysAmountDefault = 8;
            }

            MapProperties properties = object.getProperties();

            Color color = null;
            Object colorObject = properties.get("color");
            if (colorObject != null) {
                // Without a "color" property the colour stays null.
                color = Color.valueOf(colorObject.toString());
            }

            int raysAmount = raysAmountDefault;
            Object raysAmountObject = properties.get("raysamount");
            if (raysAmountObject != null) {
                raysAmount = Integer.parseInt(raysAmountObject.toString());
            }

            AnimatedTiledMapTile tile = null;
            Object tileObject = properties.get("blinktile");
            if (tileObject != null) {
                int tileNumber = Integer.parseInt(tileObject.toString());
                // the property holds a zero-based tile index
                tileNumber++;
                // The cast requires the referenced tile to be an animated one.
                tile = (AnimatedTiledMapTile) map.getTileSets().getTile(tileNumber);
            }

            int[] blinkIntervals = null;
            Object intervalsObject = properties.get("blinking");
            if (intervalsObject != null) {
                // Expects space-separated integers, so "100 50 200" gives {100, 50, 200}.
                String[] stringIntervals = intervalsObject.toString().split(" ");
                blinkIntervals = new int[stringIntervals.length];
                for (int i = 0; i < stringIntervals.length; i++) {
                    blinkIntervals[i] = Integer.parseInt(stringIntervals[i]);
                }
            }

            // An absent or unrecognised value leaves shadows off; only "dynamic" and "static"
            // change it.
            LightController.LightShadow shadowType = LightController.LightShadow.Off;
            Object shadowObject = properties.get("shadows");
            if (shadowObject != null) {
                String typeString = shadowObject.toString();
                if (typeString.equals("dynamic")) {
                    shadowType = LightController.LightShadow.Dynamic;
                } else if (typeString.equals("static")) {
                    shadowType = LightController.LightShadow.Static;
                }
            }

            // The constructor clears tile and blinkIntervals, so they are assigned after it.
            LightDesc result = new LightDesc(position, radius, raysAmount, shadowType, color);
            result.tile = tile;
            result.blinkIntervals = blinkIntervals;
            result.coneParams = coneParams;

            resultArray.add(result);
        }
        return resultArray;
    }
}
