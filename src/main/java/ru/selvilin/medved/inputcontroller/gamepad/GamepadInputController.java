/*
 * Reads a game controller every frame. Buttons and axes 0 and 1 go through edge-detecting
 * wrappers, the hat goes through DPadWrapper, and axes 0/1 and 2/3 drive movement and aim. The aim
 * point is placed aimRadius world units from a raised centerPoint, smoothed toward it in
 * fixedUpdate with lerp and in update with Smoother, then projected to the screen for the cursor.
 * For movement the d-pad takes priority over the stick. Movement, aim and the cursor only update
 * while camera is set.
 */
package ru.selvilin.medved.inputcontroller.gamepad;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import ru.selvilin.medved.Smoother;
import ru.selvilin.medved.inputcontroller.InputController;

public class GamepadInputController extends InputController {

    /**
     * It is compared with len2(), so the dead zone is a circle of radius 0.5.
     */
    private final float sqrDeadzone = 0.25f;

    private Controller controller;
    private JustPressedWrapper enterButtonWrapper;
    private JustPressedWrapper cancelButtonWrapper;
    private JustPressedWrapper startButtonWrapper;
    private JustPressedWrapper reloadButtonWrapper;
    private JustPressedWrapper swapWeaponButtonWrapper;
    private JustPressedWrapper lbButtonWrapper;
    private JustPressedWrapper rbButtonWrapper;

    private JustMovedWrapper upDownMoveWrapper;
    private JustMovedWrapper rightLeftMoveWrapper;

    private Vector2 cachedVector;
    private Vector3 cachedVector3;
    private Vector2 movingDirection;

    private Vector2 aimDirection;
    private Vector2 worldCursorRealPos;
    private Vector2 worldCursorSmoothedPos;
    private Vector2 screenCursorPosition;
    private final float aimRadius = 4f;
    private boolean cursorActivated;

    private Smoother smoother;

    private DPadWrapper dpadWrapper;

    public GamepadInputController(Controller controller) {
        cachedVector = Vector2.Zero.cpy();
        cachedVector3 = new Vector3();
        movingDirection = new Vector2();
        aimDirection = new Vector2(1f, 0f);
        worldCursorRealPos = new Vector2();
        worldCursorSmoothedPos = new Vector2();
        screenCursorPosition = new Vector2();
        cursorActivated = false;

        this.controller = controller;
        dpadWrapper = new DPadWrapper();

        smoother = new Smoother(0f, 0f);

        enterButtonWrapper = new JustPressedWrapper(0);
        cancelButtonWrapper = new JustPressedWrapper(1);
        startButtonWrapper = new JustPressedWrapper(7);

        upDownMoveWrapper = new JustMovedWrapper(0);
        rightLeftMoveWrapper = new JustMovedWrapper(1);

        reloadButtonWrapper = new JustPressedWrapper(2);
        swapWeaponButtonWrapper = new JustPressedWrapper(3);
        lbButtonWrapper = new JustPressedWrapper(4);
        rbButtonWrapper = new JustPressedWrapper(5);
    }

    @Override
    public void fixedUpdate() {
        if (camera != null) {
            // Each fixed step closes 30% of the remaining gap: a gap of 1.0 shrinks to 0.7, then
            // to 0.49.
            worldCursorSmoothedPos.lerp(worldCursorRealPos, 0.3f);
            smoother.setValue(worldCursorSmoothedPos.x, worldCursorSmoothedPos.y);
        }
    }

    @Override
    public void update (float delta) {
        super.update(delta);

        enterButtonWrapper.update(controller);
        cancelButtonWrapper.update(controller);
        startButtonWrapper.update(controller);

        reloadButtonWrapper.update(controller);
        swapWeaponButtonWrapper.update(controller);
        lbButtonWrapper.update(controller);
        rbButtonWrapper.update(controller);

        upDownMoveWrapper.update(controller);
        rightLeftMoveWrapper.update(controller);

        dpadWrapper.update(controller);

        if (camera != null) {
            //обработка движения
            movingDirection.set(controller.getAxis(1), -controller.getAxis(0));

            // Example: a stick at (0.3,0.3) has len2 0.18, which is under 0.25, so it becomes
            // zero; (0.4,0.4) has 0.32 and is kept as is, without normalization.
            if (movingDirection.len2() < sqrDeadzone) {
                movingDirection.set(Vector2.Zero);
            }

            //обработка прицеливания
            cachedVector.set(controller.getAxis(3), -controller.getAxis(2));
            // The dead-zone test is against the raw stick values, before any scaling.
            if (cachedVector.len2() < sqrDeadzone) {
                // Inside the dead zone the last aim direction is kept at aimRadius, so releasing
                // the stick leaves the cursor where it was.
                cachedVector.set(aimDirection).scl(aimRadius);
            } else {
                // The cursor stays inactive until the aim stick first leaves the dead zone.
                cursorActivated = true;

                cachedVector.scl(aimRadius);
                // Normalizing the scaled vector gives the same direction as the stick, stored with
                // unit length.
                aimDirection.set(cachedVector).nor();
            }

            // Example: with centerPoint (10,5), a heightAimDispacement of 1 and the aim pointing
            // right, the real cursor is at (14,6).
            worldCursorRealPos.set(centerPoint.getX(), centerPoint.getY() + heightAimDispacement).add(cachedVector);

            // Until the cursor is activated, both smoothing stages snap to the real position so
            // that no lag builds up from the start.
            if (!cursorActivated) {
                worldCursorSmoothedPos.set(worldCursorRealPos);
                smoother.reset(worldCursorRealPos.x, worldCursorRealPos.y);
            }
            smoother.update(delta);

            cachedVector3.set(smoother.getX(), smoother.getY(), 0f);
            // Camera.project returns screen coordinates with y growing upward, the same convention
            // MobileSwipeController uses for its cursor.
            camera.project(cachedVector3);

            screenCursorPosition.set(cachedVector3.x, cachedVector3.y);
        }
    }

    @Override
    public boolean isShootPressed() {
        // Axis 4 fires past 0.3 in either direction.
        return (Math.abs(controller.getAxis(4)) > 0.3f);
    }

    @Override
    public boolean isJustWeaponSwapped() {
        return swapWeaponButtonWrapper.justPressed;
    }

    @Override
    public boolean isJustWeaponReload() {
        return reloadButtonWrapper.justPressed;
    }

    @Override
    public boolean isDodgeJustPressed() {
        // Any of three buttons counts as a dodge.
        return cancelButtonWrapper.justPressed || lbButtonWrapper.justPressed || rbButtonWrapper.justPressed;
    }

    @Override
    public boolean isActionJustPressed() {
        return enterButtonWrapper.justPressed;
    }

    @Override
    public Vector2 getAimingDirection(Vector2 out) {
        return out.set(aimDirection);
    }

    @Override
    public boolean getCursorScreenPos(Vector2 out) {
        out.set(screenCursorPosition);
        return true;
    }

    @Override
    public boolean getCursorWorldPos(Vector2 out) {
        out.set(worldCursorRealPos);
        // Returns the unsmoothed position, and always reports it as valid.
        return true;
    }

    @Override
    public Vector2 getMovingDirection(Vector2 out) {
        // getNormalizedDirection has already written the d-pad vector into out; only a centred
        // d-pad falls back to the stick.
        if (dpadWrapper.getNormalizedDirection(out).isZero()) {
            out.set(movingDirection);
        }
        return out;
    }

    @Override
    public boolean isGamepadEnterJustPressed() {
        return enterButtonWrapper.justPressed;
    }

    @Override
    public boolean isGamepadCancelJustPressed() {
        return cancelButtonWrapper.justPressed;
    }

    @Override
    public boolean isGamepadJustUpMoved() {
        return upDownMoveWrapper.justUp || dpadWrapper.upJustPressed;
    }

    @Override
    public boolean isGamepadJustDownMoved() {
        return upDownMoveWrapper.justDown || dpadWrapper.downJustPressed;
    }

    @Override
    public boolean isGamepadJustLeftMoved() {
        // For axis 1, justUp marks a negative deflection, read here as left, and justDown a
        // positive one, read here as right.
        return rightLeftMoveWrapper.justUp || dpadWrapper.leftJustPressed;
    }

    @Override
    public boolean isGamepadJustRightMoved() {
        return rightLeftMoveWrapper.justDown || dpadWrapper.rightJustPressed;
    }

    @Override
    public boolean isGamepadStartJustPressed() {
        return startButtonWrapper.justPressed;
    }
}
