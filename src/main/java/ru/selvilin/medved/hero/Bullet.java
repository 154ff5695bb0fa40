/*
 * Pooled projectile actor for Box2D. The static init() creates the pool, loads the two appearances
 * and builds the shape, fixture and body definitions that every bullet shares, so it must run
 * before any Init call. Init(params) creates a sensor body from those shared definitions and
 * launches it. act keeps the actor on the body and counts down a lifetime. A contact or an expired
 * lifetime leads to selfDestroy, which detaches the body and returns the bullet to the pool.
 */
package ru.selvilin.medved.hero;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.VisualEffectsController;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class Bullet extends Actor implements PhysicUtils.Contactable {
    private Body body;
    private BulletApperance appearance;
    private float damage;

    public static Pool<Bullet> pool;

    /**
     * Extents of the hit box, in world units, measured from the body position: 0.2 to the right,
     * 0.2 to the left, 0.15 up and 0.45 down.
     */
    public static final float dxRight = 0.2f;
    public static final float dxLeft = 0.2f;
    public static final float dyTop = 0.15f;
    public static final float dyBottom = 0.45f;

    /**
     * Set per shot so that every bullet covers 14 world units before expiring; a velocity of 7
     * gives 2 seconds.
     */
    private float LIFETIME;
    private float curLifeTime;

    public static class BulletParams {
        public float x;
        public float y;
        public float rotation;
        public BulletApperance appearance;
        public World world;
        public short mask;
        public float damage;
        public float velocity;
        public BulletParams setPosition(float x, float y, float rotation) {
            this.x = x;
            this.y = y;
            this.rotation = rotation;
            return this;
        }
    }

    public enum BulletApperance {
        Main,
        Red;

        private TextureRegion region;
        private float width;
        private float height;
        private float originX;
        private float originY;
        /**
         * Sizes are converted from region pixels to world units. The origin sits at the region's
         * right edge shifted by xDisp and at half its height, and act places the sprite so that
         * this origin lies on the body position.
         */
        private void initWithRegion(TextureRegion region, float xDisp) {
            this.region = region;
            this.width = region.getRegionWidth() * GameStage.SCREEN_TO_WORLD;
            this.height = region.getRegionHeight() * GameStage.SCREEN_TO_WORLD;
            this.originX = region.getRegionWidth() * GameStage.SCREEN_TO_WORLD + xDisp;
            this.originY = region.getRegionHeight() * 0.5f * GameStage.SCREEN_TO_WORLD;
        }
    }

    private static BodyDef bodyDef;
    private static FixtureDef fixtureDef;
    private static PolygonShape shape;

    public static void init() {
        pool = new Pool<Bullet>() {
            @Override
            protected Bullet newObject() {
                return new Bullet();
            }
        };
        TextureAtlas shootingAtlas = ResourceManager.getShootingAtlas();
        BulletApperance.Main.initWithRegion(shootingAtlas.findRegion("bullet"), -0.5f);
        BulletApperance.Red.initWithRegion(shootingAtlas.findRegion("sec_bullet"), -0.2f);

        shape = new PolygonShape();
        // With the extents above, the centre is ((0.2-0.2)/2, (0.15-0.45)/2) = (0, -0.15) and the
        // half-extents are (0.2, 0.3), so the box spans x from -0.2 to 0.2 and y from -0.45 to
        // 0.15.
        Vector2 shapeOrigin = new Vector2(dxRight - dxLeft, dyTop - dyBottom).scl(0.5f);
        shape.setAsBox((dxLeft + dxRight) * 0.5f, (dyTop + dyBottom) * 0.5f, shapeOrigin, 0);

        fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        // A sensor reports contacts but produces no collision response, so a bullet never pushes
        // what it hits.
        fixtureDef.isSensor = true;
        // The hero's normal mask includes BULLET_MASK, but its dodge mask leaves it out.
        fixtureDef.filter.categoryBits = PhysicUtils.BULLET_MASK;

        bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.fixedRotation = true;
    }

    public void Init(BulletParams bulletParams) {
        this.damage = bulletParams.damage;
        curLifeTime = 0;

        setRotation(bulletParams.rotation);
        appearance = bulletParams.appearance;
        float cos = MathUtils.cosDeg(bulletParams.rotation);
        float sin = MathUtils.sinDeg(bulletParams.rotation);

        // bodyDef is static and shared, so the position and the bullet flag are overwritten on
        // every call before createBody reads them.
        bodyDef.position.set(bulletParams.x, bulletParams.y);
        // Box2D's bullet flag turns on continuous collision, so bodies faster than 15 units per
        // second do not tunnel through thin fixtures.
        bodyDef.bullet = bulletParams.velocity > 15;
        this.body = bulletParams.world.createBody(bodyDef);
        // The mask is written into the shared fixtureDef right before createFixture, so each
        // bullet gets its own caller's mask.
        fixtureDef.filter.maskBits = bulletParams.mask;
        Fixture fixture = this.body.createFixture(fixtureDef);
        // onContact finds the bullet through this user data.
        fixture.setUserData(this);

        this.body.setLinearVelocity(bulletParams.velocity * cos, bulletParams.velocity * sin);
        LIFETIME = 14 / bulletParams.velocity;
    }

    @Override
    public void act(float delta) {
        // Puts the actor's origin on the body, so draw rotates the sprite around the point the
        // body occupies.
        this.setPosition(body.getPosition().x - this.appearance.originX, body.getPosition().y - this.appearance.originY);
        curLifeTime += delta;
        if (curLifeTime >= LIFETIME)
            selfDestroy();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(this.appearance.region,
                getX(),
                getY(),
                this.appearance.originX, this.appearance.originY,
                this.appearance.width, this.appearance.height,
                1, 1, getRotation()
        );
    }

    @Override
    public void onContact(Fixture mineFixture, Fixture otherFixture) {
        Object fixtureUserData = otherFixture.getUserData();
        // Destructable targets take the bullet's damage, while anything else only shows an
        // explosion at the bullet's body point.
        if (fixtureUserData instanceof PhysicUtils.Destructable)
            ((PhysicUtils.Destructable)fixtureUserData).onDamage(this.damage, this, PhysicUtils.DamageType.Physic);
        else
            VisualEffectsController.showExplosion(getX() + appearance.originX, getY() + appearance.originY);
        selfDestroy();
    }

    private void selfDestroy() {
        // A null body means the bullet was already freed, so a second contact or an expired
        // lifetime in the same step cannot free it into the pool twice.
        if (body == null) return;
        // The body is only tagged with a Boolean true and its reference dropped, not destroyed
        // here; the next Init creates a new body.
        body.setUserData(true);
        body = null;
        remove();
        pool.free(this);
    }

    @Override
    public void onBreakContact(Fixture mineFixture, Fixture otherFixture) {
    }

    /**
     * Releases the static resources; init() has to run again before bullets can be used.
     */
    public static void dispose() {
        BulletApperance.Main.region = null;
        BulletApperance.Red.region = null;
        pool.clear();
        pool = null;
        bodyDef = null;
        fixtureDef = null;
        shape.dispose();
        shape = null;
    }
}
