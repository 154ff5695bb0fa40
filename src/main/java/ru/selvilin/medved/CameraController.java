/*
 * Moves a camera toward a point between the player and the cursor, then keeps it inside the
 * terrain. fixedUpdate picks that target at each fixed step and passes it to the smoother. update
 * runs every frame: it advances the shake actor and the smoother, clamps to the terrain, snaps to
 * whole screen pixels, sets the camera and records the visible borders. resize supplies the
 * half-viewport sizes and pixel factors that update relies on. The static shake methods act on the
 * most recently constructed controller.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.physic.PhysicUtils;

public class CameraController implements PhysicUtils.Resizable, Disposable {


    private Camera camera;
    private Vector2 totalPosition; // final position located between middle and player

    private Vector2 middlePosition;
    private final float invertAlpha;
    /**
     * Weight of the cursor in the target; the player keeps the remaining 1 - alpha, so with player
     * (10,5) and cursor (20,5) the target is (13,5).
     */
    private final float alpha = 0.3f;
    private Vector2 cachedVector;
    private int terrainWidth, terrainHeight;
    private float halfViewportWidth, halfViewportHeight; // cache to prevent several multiplications

    private Smoother smoother;

    private static CameraController instance;
    private Actor shakeActor; // camera attaches to this actor

    private float cameraFactor1, cameraFactor2; // multiplier to convert physic world coordinates to screen coordinates. (cameraFactor1 = 64 * MainClass.scaleFactor, cameraFactor2 = 1 / cameraFactor1)
    private float leftBorder, rightBorder, topBorder, bottomBorder;

    public CameraController(Camera camera, Vector2 startPosition, int width, int height) {
        instance = this;
        smoother = new Smoother(startPosition.x, startPosition.y);
        cachedVector = new Vector2();
        this.camera = camera;
        invertAlpha = 1 - alpha;
        totalPosition = startPosition.cpy();
        middlePosition = new Vector2();

        this.terrainWidth = width;
        this.terrainHeight = height;

        shakeActor = new Actor();
        // The pool field's initializer has already run before the constructor body, so two pooled
        // actions can be stocked here.
        for (int i = 0; i < 2; i++) {
            shakeActionPool.free(new ShakeAction());
        }
    }

    public void fixedUpdate(float playerX, float playerY) {
        if (InputController.instance.getCursorWorldPos(cachedVector)) {
            float middleX = playerX*invertAlpha + cachedVector.x*alpha;
            float middleY = playerY*invertAlpha + cachedVector.y*alpha;
            middlePosition.set(middleX, middleY);
        } else {
            middlePosition.set(playerX, playerY);
        }

        // Each fixed step closes 10% of the gap to the target, so a gap of 3 shrinks to 2.7, then
        // 2.43, and so on.
        totalPosition.lerp(middlePosition, 0.1f);

        smoother.setValue(totalPosition.x, totalPosition.y);
    }

    public void update(float delta) {
        // The actor's position is the shake offset added to the camera below.
        shakeActor.act(delta);

        smoother.update(delta);
        // Keeps the view edges on the terrain: with terrainWidth 30 and halfViewportWidth 6.25, x
        // stays within 6.25 to 23.75.
        final float posX = MathUtils.clamp(smoother.getX(), halfViewportWidth, terrainWidth-halfViewportWidth);
        final float posY = MathUtils.clamp(smoother.getY(), halfViewportHeight, terrainHeight-halfViewportHeight);


        // snap to whole screen pixels; result stays in world units
        final float x = ((int)((posX + shakeActor.getX()) * cameraFactor1)) * cameraFactor2;
        final float y = ((int)((posY + shakeActor.getY()) * cameraFactor1)) * cameraFactor2;
        camera.position.set(x, y, 0);
        camera.update();


        // Borders are taken from the snapped, shaken position, so they match the area actually
        // shown.
        leftBorder = x - halfViewportWidth;
        rightBorder = x + halfViewportWidth;
        bottomBorder = y - halfViewportHeight;
        topBorder = y + halfViewportHeight;
    }

    @Override
    public void resize(int width, int height) {
        // Reads MainClass.scaleFactor, so it must run after MainClass has stored the new scale.
        cameraFactor1 = 64 * MainClass.scaleFactor;
        cameraFactor2 = 1 / cameraFactor1;
        halfViewportWidth = camera.viewportWidth * 0.5f;
        halfViewportHeight = camera.viewportHeight * 0.5f;
    }


    public static void shake(Vector2 normalizedDirection) {
        // For a direction of (1,0), the camera first jumps 0.1 along it in 0.03 s, then bounces
        // back over 0.4 s; the net offset is zero.
        float x = normalizedDirection.x * -0.1f;
        float y = normalizedDirection.y * -0.1f;
        MoveByAction moveDownAction = Actions.moveBy(-x, -y, 0.03f);
        MoveByAction moveUpAction = Actions.moveBy(x, y, 0.4f, Interpolation.bounceOut);
        SequenceAction action = Actions.sequence(moveDownAction, moveUpAction);
        instance.shakeActor.addAction(action);
    }


    public static void shake() {
        ShakeAction action = instance.shakeActionPool.obtain();
        action.init();
        // Giving the action its pool lets it return there once the actor removes it.
        action.setPool(instance.shakeActionPool);
        instance.shakeActor.addAction(action);
    }

    @Override
    public void dispose() {
        instance = null;

        shakeActionPool.clear();
        shakeActionPool = null;
    }

    public float getLeftBorder() {
        return leftBorder;
    }

    public float getRightBorder() {
        return rightBorder;
    }

    public float getBottomBorder() {
        return bottomBorder;
    }

    public float getTopBorder() {
        return topBorder;
    }

    private Pool<ShakeAction> shakeActionPool = new Pool<ShakeAction>() {
        @Override
        protected ShakeAction newObject() {
            return new ShakeAction();
        }
    };
}
