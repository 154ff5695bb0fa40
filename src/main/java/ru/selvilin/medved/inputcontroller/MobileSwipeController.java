/*
 * Turns touches into movement, aim and shoot state: a touch on the left half of the screen becomes
 * the movement finger, and a touch on the right half becomes the aiming finger. Left-finger drags
 * longer than a threshold snap the movement to one of eight directions, and the next measurement
 * then starts from that point. Right-finger drags move a screen cursor by three times the finger's
 * motion, kept inside the screen. update maps that cursor into the world through the camera and
 * takes the aim direction from centerPoint. resize has to run before the first touch, since
 * screenWidth and screenHeight start at zero and every touch would count as the right side.
 */
package ru.selvilin.medved.inputcontroller;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * Управление свайпами: левая половина экрана задаёт направление движения,
 * правая двигает курсор прицела и стреляет, пока палец прижат.
 */
public class MobileSwipeController extends InputController {

    private Vector2 movingDirection;

    private Vector2 movingStartPosition;
    private Vector2 movingCurPosition;

    private Vector2 screenCursorPosition;
    private Vector2 prevRightFingerPosition;
    private Vector2 worldCursorPosition; //экранная позиция + проецирование
    private Vector2 aimingDirection;

    /**
     * It is compared with len2(), so the threshold is in squared pixels, which is a drag of about
     * 54.8 pixels.
     */
    private final float flushDistance = 3000f; //при таком квадратном расстоянии (расстоянии в квадраты, т.е. x^2 + y^2) и выше, то сменим позицию стартового пальца на текущую
    private final float cursorVelocity = 3f; //насколько сильнее будет влиять движение пальцев на движение курсора

    /**
     * -1 means no finger is tracked on that side; isShootPressed and touchUp depend on this.
     */
    private int leftFingerPointer = -1;
    private int rightFingerPointer = -1;

    private Vector3 cachedVector;

    private float screenWidth;
    private float screenHeight;

    private boolean cursorActivated;

    protected MobileSwipeController() {
        movingDirection = new Vector2();

        movingStartPosition = new Vector2();
        movingCurPosition = new Vector2();

        screenCursorPosition = new Vector2();
        worldCursorPosition = new Vector2();
        aimingDirection = new Vector2();
        prevRightFingerPosition = new Vector2();

        cachedVector = new Vector3();

        cursorActivated = false;
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // The cursor is stored with y growing upward, so screenHeight minus y gives back the
        // top-down touch coordinate that Camera.unproject expects.
        cachedVector.set(screenCursorPosition.x, screenHeight - screenCursorPosition.y, 0f);
        if (camera != null) {
            camera.unproject(cachedVector);
            // The world cursor is lowered by heightAimDispacement before the aim is measured from
            // centerPoint.
            worldCursorPosition.set(cachedVector.x, cachedVector.y - heightAimDispacement);
            // The direction is not normalized here, so its length is the world distance from
            // centerPoint to the cursor.
            aimingDirection.set(worldCursorPosition.x - centerPoint.getX(), worldCursorPosition.y - centerPoint.getY());
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Once any touch has set this flag, getCursorWorldPos reports the cursor as active.
        cursorActivated = true;
        // A new touch on a side replaces the pointer tracked there, so the drags and the lift of
        // the earlier finger on that side are then ignored.
        if (screenX < screenWidth * 0.5f) {
            leftFingerPointer = pointer;
            // Only the start point is reset; the movement direction from the previous drag is kept
            // until a new threshold crossing or a lift.
            movingStartPosition.set(screenX, screenY);
        } else {
            rightFingerPointer = pointer;
            prevRightFingerPosition.set(screenX, screenY);
        }

        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Lifting the left or the right finger clears it; other fingers change nothing.
        if (pointer == leftFingerPointer) {
            leftFingerPointer = -1;
            movingDirection.setZero();
        } else if (pointer == rightFingerPointer) {
            rightFingerPointer = -1;
        }

        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Example: start at (100,100) and drag to (150,130) for an offset of (50,30) and len2
        // 2500, which is under 3000, so nothing changes; dragging on to (160,140) gives (60,40)
        // and len2 5200, an angle of about 33.7 degrees, so the direction becomes (1,-1).
        if (pointer == leftFingerPointer) {
            movingCurPosition.set(screenX, screenY);
            movingCurPosition.sub(movingStartPosition);

            float squareMoveDistance = movingCurPosition.len2();
            if (squareMoveDistance >= flushDistance) {
                float angle = movingCurPosition.angle();

                // Each sector is 45 degrees wide and centred on a multiple of 45. Screen y grows
                // downward, so the y sign is flipped. Diagonals keep length √2 and are not
                // normalized.
                if (angle > 337.5f || angle < 22.5f) {
                    movingDirection.set(1f, 0f);
                } else if (angle < 67.5f) {
                    movingDirection.set(1f, -1f);
                } else if (angle < 112.5f) {
                    movingDirection.set(0f, -1f);
                } else if (angle < 157.5f) {
                    movingDirection.set(-1f, -1f);
                } else if (angle < 202.5f) {
                    movingDirection.set(-1f, 0f);
                } else if (angle < 247.5f) {
                    movingDirection.set(-1f, 1f);
                } else if (angle < 292.5f) {
                    movingDirection.set(0f, 1f);
                } else {
                    movingDirection.set(1f, 1f);
                }

                // Restarting from the current point means a reversed drag changes direction once
                // the new leg passes the threshold again.
                movingStartPosition.set(screenX, screenY);
            }
        } else if (pointer == rightFingerPointer) {
            float xDisp = screenX - prevRightFingerPosition.x;
            // The y difference is reversed so that moving the finger up raises the cursor, which
            // matches the y-up storage used in update.
            float yDisp = prevRightFingerPosition.y - screenY;

            // Example: a move of 10 px right and 4 px up shifts the cursor by 30 and 12.
            screenCursorPosition.add(xDisp * cursorVelocity, yDisp * cursorVelocity);
            screenCursorPosition.x = MathUtils.clamp(screenCursorPosition.x, 0f, screenWidth);
            screenCursorPosition.y = MathUtils.clamp(screenCursorPosition.y, 0f, screenHeight);

            prevRightFingerPosition.set(screenX, screenY);
        }
        return true;
    }

    @Override
    public void resize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // Each resize puts the cursor back at the centre of the new screen.
        screenCursorPosition.set(width * 0.5f, height * 0.5f);
    }

    @Override
    public boolean isShootPressed() {
        // Shooting lasts exactly as long as a right-side finger is tracked.
        return rightFingerPointer != -1;
    }

    @Override
    public Vector2 getAimingDirection(Vector2 out) {
        return out.set(aimingDirection);
    }

    @Override
    public boolean getCursorScreenPos(Vector2 out) {
        out.set(screenCursorPosition);
        return true;
    }

    @Override
    public boolean isJustWeaponSwapped() {
        return swapWeaponJustClicked;
    }

    @Override
    public boolean isActionJustPressed() {
        return false;
    }

    @Override
    public boolean isDodgeJustPressed () {
        return dodgeJustClicked;
    }

    @Override
    public boolean isJustWeaponReload() {
        return reloadWeaponJustClicked;
    }

    @Override
    public boolean getCursorWorldPos(Vector2 out) {
        out.set(worldCursorPosition);
        // Before the first touch the position is still filled in, but false reports that it is not
        // yet meaningful.
        return cursorActivated;
    }

    @Override
    public Vector2 getMovingDirection(Vector2 out) {
        return out.set(movingDirection);
    }
}
