/*
 * Creates static Box2D circle bodies for chosen attachments of the monster skeleton and keeps them
 * on their bones. A custom attachment loader replaces every region attachment with a
 * Box2dAttachment that can carry a body, bone and fixture. generateBodies then makes one circle
 * for each slot named in the colliders JSON, and update copies bone world transforms onto those
 * bodies each frame. One shared Filter switches collision for all fixtures at once. The head weak
 * point's fixture user data switches between null and the Destructable. Bodies listed for phase
 * one are flagged and stop being updated when that phase ends.
 */
package ru.selvilin.medved.enemies.boss;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class PhysicBodyWrapper {
    private static class Box2dAttachment extends RegionAttachment {
        public Body body;

        public Bone bone;

        public Fixture fixture;

        public Box2dAttachment(String name) {
            super(name);
        }
    }

    private Vector2 cachedVector = new Vector2();
    private Array<Box2dAttachment> attachs = new Array<>(false, 16);
    private Filter filterDataCache;
    private Box2dAttachment headWeakPoint;
    private PhysicUtils.Destructable destructable;
    private Array<Box2dAttachment> attachsToRemovePhase1 = new Array<>();

    public AtlasAttachmentLoader loadResources() {
        // Index 0 of the same array is used for the girl skeleton in SkeletonWrapper; this loader
        // serves the monster skeleton.
        final TextureAtlas atlas = ResourceManager.getBossAtlases()[1];

        AtlasAttachmentLoader atlasLoader = new AtlasAttachmentLoader(atlas) {
            @Override
            public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
                Box2dAttachment attachment = new Box2dAttachment(name);
                // The region is looked up by the attachment name, and the path argument is
                // ignored; a missing region fails immediately with an exception.
                TextureAtlas.AtlasRegion region = atlas.findRegion(attachment.getName());
                if (region == null) throw new RuntimeException("Region not found in atlas: " + attachment);
                attachment.setRegion(region);
                return attachment;
            }
        };

        return atlasLoader;
    }

    public void generateBodies(Skeleton skeleton, PhysicUtils.Destructable destructable, JsonValue json) {
        this.destructable = destructable;

        // These are the slot names whose bodies removeBodiesPhase1 later flags and stops moving.
        Array<String> removeAttachsArray = new Array<String>(json.get("destroy_after_phase1").asStringArray());

        CircleShape shape = new CircleShape();

        // A single Filter instance is reused for every fixture. maskBits starts at 0, so the
        // fixtures collide with nothing until setTransparent(false) is called.
        filterDataCache = new Filter();
        filterDataCache.categoryBits = PhysicUtils.ENEMY_MASK;
        filterDataCache.maskBits = 0;

        for (Slot slot : skeleton.getSlots()) {
            if (!(slot.getAttachment() instanceof Box2dAttachment)) {
                continue;
            }

            Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();

            // The slot's toString value is the JSON key, so only slots with an entry in the
            // colliders object get a body.
            if (!json.has(slot.toString())) {
                continue;
            }

            JsonValue jsonValue = json.get(slot.toString());
            float size;

            if (jsonValue.has("radius")) {
                size = jsonValue.getFloat("radius");
            } else {
                // Without an explicit radius, the radius is half the mean of width and height
                // times the mean scale; for example, width 2, height 2 and both scales 1 give 4 *
                // 0.125 * 2 = 1.
                size = (attachment.getWidth() + attachment.getHeight()) * 0.125f * (attachment.getScaleX() + attachment.getScaleY());
            }

            float dispX = jsonValue.getFloat("x", 0f);
            float dispY = jsonValue.getFloat("y", 0f);

            // The circle's local centre is the attachment's offset from its bone plus the optional
            // JSON displacement, so the body itself can sit exactly on the bone.
            shape.setPosition(cachedVector.set(attachment.getX() + dispX, attachment.getY() + dispY));
            shape.setRadius(size);

            BodyDef boxBodyDef = new BodyDef();
            boxBodyDef.type = BodyDef.BodyType.StaticBody;

            attachment.bone = slot.getBone();
            attachment.body = GameStage.world.createBody(boxBodyDef);
            attachment.fixture = attachment.body.createFixture(shape, 1);
            attachment.fixture.setFilterData(filterDataCache);

            attachs.add(attachment);

            if (removeAttachsArray.contains(slot.toString(), false)) {
                attachsToRemovePhase1.add(attachment);
            }
        }

        // createFixture copies the shape, so one CircleShape can serve every fixture and be
        // disposed after the loop.
        shape.dispose();

        // setInvincible and getWeakPointPosition use this attachment's fixture, which exists only
        // if the BossTie slot has an entry in the colliders JSON.
        headWeakPoint = (Box2dAttachment) skeleton.findSlot("BossTie").getAttachment();
    }

    public void update(float delta) {
        for (Box2dAttachment attachment : attachs) {
            // Bone world coordinates already include the skeleton position. Spine gives degrees
            // and Box2D wants radians.
            attachment.body.setTransform(attachment.bone.getWorldX(), attachment.bone.getWorldY(), attachment.bone.getWorldRotationX() * MathUtils.degreesToRadians);
        }
    }

    public void setTransparent(boolean transparent) {
        // With transparency on, mask 0 collides with nothing; otherwise fixtures collide only with
        // ENEMY_PART category bits.
        filterDataCache.maskBits = transparent ? (short) 0 : PhysicUtils.ENEMY_PART;

        for (Box2dAttachment attachment : attachs) {
            // Fixture.setFilterData copies the values, so changing the shared Filter has no effect
            // until it is set on each fixture again.
            attachment.fixture.setFilterData(filterDataCache);
        }
    }

    public void setInvincible(boolean invincible) {
        // Only while vulnerable does the weak point's fixture carry the Destructable; invincible
        // leaves its user data null.
        headWeakPoint.fixture.setUserData(invincible ? null : destructable);
    }

    public Vector2 getWeakPointPosition(Vector2 out) {
        // The circle's local centre is transformed through the body, so the point follows the
        // bone's position and rotation; the result is copied into out.
        cachedVector.set(((CircleShape) headWeakPoint.fixture.getShape()).getPosition());
        cachedVector.set(headWeakPoint.body.getWorldPoint(cachedVector));

        return out.set(cachedVector);
    }

    public void removeBodiesPhase1() {
        for (Box2dAttachment attachment : attachsToRemovePhase1) {
            // The body is flagged with Boolean true user data instead of being destroyed here;
            // dropping it from attachs stops update from moving it.
            attachment.body.setUserData(true);
            attachs.removeValue(attachment, true);
        }
    }
}
