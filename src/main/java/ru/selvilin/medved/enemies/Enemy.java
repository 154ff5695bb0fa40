/*
 * Base class for pooled enemy actors that pairs a Box2D body with a Spine skeleton. A subclass
 * instance is built once from shared data and then reused. init creates a fresh body and resets
 * hit points and state. act measures the squared distance to the target, drops enemies that are
 * too far away, and advances the tint and the animation. removeBody followed by removeActor
 * detaches the body and returns the object to its pool through poolEntity. Spine events reach the
 * abstract event method only after addEventListener has been called.
 */
package ru.selvilin.medved.enemies;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import ru.selvilin.medved.ColorInterpolator;
import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.VisualEffectsController;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.physic.PhysicActor;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public abstract class Enemy extends PhysicActor implements PhysicUtils.Destructable, PhysicUtils.Sortable {
    public Body body;
    public final EnemyGlobalSharedData.EnemyType type;
    protected int hitPoint;
    protected final int maxHitpoints;
    public final float damage;

    public Skeleton skeleton;
    protected Vector2 cachedVector, deathPlaceVector;
    public final float velocity;
    public PhysicUtils.Target target;
    public AnimationState animationState;
    private boolean justDamaged;
    private ColorInterpolator colorInterpolator;
    public EnemyGlobalSharedData enemyGlobalData;
    public EnemyGlobalSharedData.EnemyLocalSharedData enemyLocalData;
    protected float targetSqDist;
    protected boolean deletedFlag;
    private float heightIndex;
    /**
     * Compared with the squared target distance so act needs no square root; an enemy more than
     * 1.5 visible diagonals away is dropped.
     */
    private static final float deleteSqDist = ZimUtils.square(GameStage.maxVisibleDiagonal * 1.5f);

    public Enemy(EnemyGlobalSharedData enemyGlobalData, EnemyGlobalSharedData.EnemyLocalSharedData enemyLocalData, EnemyGlobalSharedData.EnemyType type){
        this.type = type;
        // Random value in [0, 1), returned by getHeightTag, so each enemy gets its own sort key.
        this.heightIndex = MathUtils.random();
        this.damage = enemyLocalData.descriptor.damage;
        this.velocity = enemyLocalData.descriptor.velocity;
        this.maxHitpoints = enemyLocalData.descriptor.maxHitpoints;

        this.enemyGlobalData = enemyGlobalData;
        this.enemyLocalData = enemyLocalData;

        this.cachedVector = new Vector2();
        this.deathPlaceVector = new Vector2();

        this.colorInterpolator = new ColorInterpolator();

        this.skeleton = new Skeleton(enemyLocalData.skeletonData);
        this.animationState = new AnimationState(enemyLocalData.animationStateData);
    }

    protected void addEventListener(){
        this.animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(AnimationState.TrackEntry entry, Event e) {
                Enemy.this.event(e);
            }
        });
    }

    public void init(float posX, float posY, String appearAnimation, PhysicUtils.Target target){
        // Every enemy shares this BodyDef, so its position is overwritten just before createBody
        // copies it into the new body.
        BodyDef bodyDef = enemyGlobalData.bodyDef;
        bodyDef.position.set(posX, posY);
        body = GameStage.world.createBody(bodyDef);
        Fixture fixture = body.createFixture(enemyLocalData.fixtureDef);
        // The fixture's user data points back to this enemy, so code that holds the fixture can
        // reach the enemy.
        fixture.setUserData(this);
        skeleton.setToSetupPose();
        deletedFlag = false;
        this.target = target;
        justDamaged = false;
        // Pooled instances keep state from their previous use, so hit points, flags and tint are
        // reset here before the object is reused.
        hitPoint = maxHitpoints;
        if(animationState != null) animationState.update(0);
        resetSmoother(posX, posY);
        colorInterpolator.reset();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        toTarget(cachedVector);
        targetSqDist = cachedVector.len2();
        // The deletedFlag check keeps an enemy whose body is already gone from being removed and
        // pooled a second time; after removal, this frame's animation work is skipped.
        if(targetSqDist >= deleteSqDist && !deletedFlag){
            removeBody();
            removeActor();
            return;
        }
        colorInterpolator.update(delta);
        // onDamage only sets a flag; the blink starts on the next act.
        if(justDamaged){
            justDamaged = false;
            colorInterpolator.blink();
        }
        animationState.update(delta);
        animationState.apply(skeleton);
        skeleton.setPosition(getX(), getY());
        skeleton.updateWorldTransform();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        skeleton.setColor(colorInterpolator.getColor());
        enemyGlobalData.renderer.draw((PolygonSpriteBatch) batch,skeleton);
    }

    protected void removeActor(){
        deletedFlag = true;
        remove();
        poolEntity();
    }

    protected void removeBody(){
        deletedFlag = true;
        // The last body position is kept so GetPhysicPosition and the subclasses' explosions still
        // have a location once body is null.
        deathPlaceVector.set(body.getPosition());
        // The body's user data is set to true and the reference is dropped; the body itself is not
        // destroyed here.
        body.setUserData(true);
        body = null;
    }

    protected abstract void poolEntity();

    @Override
    protected Vector2 GetPhysicPosition() {
        if(body != null) return body.getPosition();
        return deathPlaceVector;
    }

    @Override
    public void onDamage(float damage, Actor sender, PhysicUtils.DamageType damageType) {
        if(damageType == PhysicUtils.DamageType.Physic) {
            float xBlood = MathUtils.random(getX() - 0.2f, getX() + 0.2f);
            float yBlood = MathUtils.random(getY() + 0.0f, getY() + 0.4f);
            VisualEffectsController.showBlood(xBlood, yBlood, sender.getRotation());
            MusicManager.play(MusicManager.SFX.BloodSplash);
        }
        justDamaged = true;
        // Compound assignment to the int field truncates: 10 hit points hit for 2.7 gives 7.3,
        // which is stored as 7.
        hitPoint -= damage;
    }

    protected Vector2 toTarget(Vector2 out){
        // Writes the target position minus this actor's position into out, so out points from the
        // enemy to the target.
        return target.getTargetPosition(out).sub(getX(), getY());
    }

    protected void makeUnmovable(boolean unmovable){
        body.setLinearVelocity(Vector2.Zero);
    }

    protected abstract void event(Event e);

    @Override
    public float getHeightTag() { return heightIndex; }

}
