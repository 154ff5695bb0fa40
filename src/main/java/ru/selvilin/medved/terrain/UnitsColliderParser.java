/*
 * Reads collider templates for units from the raw XML of tiled/unitcolliders.tmx and turns them
 * into Box2D shapes placed relative to each unit's centre. parse() must be called once before
 * getShape. It pairs objects of the same name across a "colliders" layer and a "centers" layer and
 * stores them as one Entity. getShape then converts the stored pixel values into a new circle or
 * box shape in world units, with the centre point as the origin.
 */
package ru.selvilin.medved.terrain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlReader;

import java.io.IOException;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class UnitsColliderParser {

    /**
     * One unit template in raw TMX pixels: the collider's top-left corner and size, and the centre
     * point; type is the Tiled shape kind.
     */
    private class Entity {
        String type;
        float colliderX, colliderY;
        float pointX, pointY;
        float width, height;
    }

    /**
     * Keyed by object name, so a collider and its centre only pair up when their names match
     * exactly.
     */
    private ObjectMap<String, Entity> hashMap = new ObjectMap<>();

    public void parse() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element root;
        try {
            root = xmlReader.parse(Gdx.files.internal("tiled/unitcolliders.tmx"));
        } catch (SerializationException e) {
            throw new RuntimeException(e.getMessage());
        }
        Array<XmlReader.Element> mainLayers = root.getChildrenByName("objectgroup");
        XmlReader.Element objectLayer = null;
        XmlReader.Element pointLayer = null;
        String firstName = mainLayers.get(0).getAttribute("name");
        String secondName = mainLayers.get(1).getAttribute("name");
        // The first two object groups must be named "colliders" and "centers", in either order;
        // otherwise parsing stops with an exception.
        if (firstName.equals("colliders") && secondName.equals("centers")) {
            objectLayer = mainLayers.get(0);
            pointLayer = mainLayers.get(1);
        } else if (firstName.equals("centers") && secondName.equals("colliders")) {
            pointLayer = mainLayers.get(0);
            objectLayer = mainLayers.get(1);
        } else {
            throw new RuntimeException("названия слёв не подходят");
        }
        Array<XmlReader.Element> colliders = objectLayer.getChildrenByName("object");
        for (XmlReader.Element collider : colliders) {
            String name = collider.getAttribute("name");
            Entity entity = hashMap.get(name);
            boolean newEntity = entity == null;
            if (newEntity) entity = new Entity();
            entity.colliderX = collider.getFloat("x", 0);
            entity.colliderY = collider.getFloat("y", 0);
            entity.width = collider.getFloat("width", 0);
            entity.height = collider.getFloat("height", 0);
            // In TMX, a rectangle object has no child element, while other shapes carry a child
            // such as "ellipse" whose tag name becomes the type.
            if (collider.getChildCount() == 0) {
                entity.type = "rectangle";
            } else {
                entity.type = collider.getChild(0).getName();
            }
            if (newEntity) hashMap.put(name, entity);
        }
        Array<XmlReader.Element> points = pointLayer.getChildrenByName("object");
        for (XmlReader.Element point : points) {
            String name = point.getAttribute("name");
            Entity entity = hashMap.get(name);
            boolean newEntity = entity == null;
            if (newEntity) entity = new Entity();
            float x = point.getFloat("x", 0);
            float y = point.getFloat("y", 0);
            float width = point.getFloat("width", 0);
            float height = point.getFloat("height", 0);
            // The centre is the middle of the centre object, so a zero-size point object gives
            // just its x and y.
            entity.pointX = x + width * 0.5f;
            entity.pointY = y + height * 0.5f;
            if (newEntity) hashMap.put(name, entity);
        }
    }

    /**
     * Returns a new shape on every call. Example: a collider at (10, 20) sized 40 by 30 with its
     * centre at (20, 30) gives x = (10 − 20)S + 20S = 10S and y = (30 − 20)S − 15S = −5S, where S
     * is SCREEN_TO_WORLD.
     */
    public Shape getShape(String name) {
        Entity entity = hashMap.get(name);
        float width = entity.width * GameStage.SCREEN_TO_WORLD;
        float height = entity.height * GameStage.SCREEN_TO_WORLD;
        // collider offset relative to the center point; tiled y axis points down
        float x = (entity.colliderX - entity.pointX) * GameStage.SCREEN_TO_WORLD + width * 0.5f;
        float y = (entity.pointY - entity.colliderY) * GameStage.SCREEN_TO_WORLD - height * 0.5f;
        Vector2 position = new Vector2(x, y);
        if (entity.type.equals("ellipse")) {
            CircleShape shape = new CircleShape();
            // Ellipses become circles whose radius is the average of the two half-axes, the same
            // rule Terrain uses.
            shape.setRadius((width + height) * 0.25f);
            shape.setPosition(position);
            return shape;
        } else if (entity.type.equals("rectangle")) {
            PolygonShape shape = new PolygonShape();
            shape.setAsBox(width * 0.5f, height * 0.5f, position, 0f);
            return shape;
        }
        // Only "ellipse" and "rectangle" types are supported; any other shape, such as a polygon,
        // ends up here.
        throw new RuntimeException("форма не определена:" + entity.type);
    }

}
