/*
 * Drives the game from two on-screen virtual sticks: a touch on the left half of the screen takes
 * the move stick, and any other touch takes the aim stick if that stick is free. Each stick keeps
 * a knob position under the finger and a base position that is dragged along once the finger moves
 * farther than the delay radius. Movement within a small dead zone is ignored until the finger
 * first leaves it. update turns the aim stick into an aim direction and a virtual world cursor.
 * fixedUpdate eases that cursor through the Smoother, and update projects the smoothed point to
 * screen pixels. resize sets the pixel thresholds from MainClass.scaleFactor.
 */
package ru.selvilin.medved.inputcontroller;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.Smoother;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.hud.Stick;
import ru.selvilin.medved.physic.PhysicUtils;

public class MobileStickController extends InputController implements PhysicUtils.Resizable {
  /**
   * These delegates expose live stick state for the HUD Stick widgets to draw; they return the
   * fields themselves rather than copies.
   */
  private Stick.StickDelegate moveStickDelegate = new Stick.StickDelegate() {
    @Override
    public boolean isGarage() {
      return moveStickGarageState;
    }

    @Override
    public Vector2 getStickPosition() {
      return moveStickPosition;
    }

    @Override
    public Vector2 getStickBorderPosition() {
      return moveStickBorderPosition;
    }
  };
  private Stick.StickDelegate aimStickDelegate = new Stick.StickDelegate() {
    @Override
    public boolean isGarage() {
      return aimStickGarageState;
    }

    @Override
    public Vector2 getStickPosition() {
      return aimStickPosition;
    }

    @Override
    public Vector2 getStickBorderPosition() {
      return aimStickBorderPosition;
    }
  };
  private Vector2 moveStickPosition = new Vector2();
  private Vector2 aimStickPosition = new Vector2();
  private Vector2 moveStickBorderPosition = new Vector2();
  private Vector2 aimStickBorderPosition = new Vector2();
  //квадраты нужны для сравнения расстояний без корня
  private float squaredDelay;
  /**
   * Squared thresholds stay zero until resize runs, so before that the base jumps onto the finger
   * on every drag.
   */
  private float squareDeadzone;
  private Vector2 cachedVector = new Vector2();
  private Vector3 cachedVector3;
  //свободен ли стик (никакой палец его не держит)
  private boolean moveStickGarageState = true, aimStickGarageState = true;
  //если находимяс в мертвой зоне, то отменяем все действия
  private boolean moveStickDeadzoneFlag, aimStickDeadzoneFlag;
  private int screenWidth;
  //каждый стик получает свой пальчик
  private int moveStickPointer = -1, aimStickPointer = -1;
  //позиция крусора, именно та, на которую указывает стик, без поправок смуты
  private Vector2 worldCursorRealPosition = new Vector2();
  /**
   * Eased toward worldCursorRealPosition in fixedUpdate; only the Smoother output is projected to
   * the screen.
   */
  private Vector2 worldCursorSmoothedPosition;
  private Vector2 screenCursorPosition = new Vector2();
  /**
   * Pixels-to-world scale for the aim offset; resize sets it to 0.1 / scaleFactor.
   */
  private float aimRadius;
  private Vector2 aimDirection;
  //была ли мертвая зона уже пройдена с момента касания
  private boolean moveDeadZoneBroken, aimDeadZoneBroken;
  /**
   * Stays false until the first aim touch and is never cleared, so until then the eased cursor is
   * snapped to the real one each update.
   */
  private boolean cursorActivated;
  private Smoother smoother;

  public MobileStickController() {
    cachedVector3 = new Vector3();
    // Initial aim points along +x, so a cursor exists before any aim touch.
    aimDirection = new Vector2(1, 0);
    worldCursorSmoothedPosition = new Vector2();
    cursorActivated = false;
    smoother = new Smoother(0, 0);
  }

  @Override
  public void fixedUpdate() {
    //важно чтобы камера была валидная
    if (camera != null) {
      if (cursorActivated) {
        // Each fixed step closes 30% of the remaining gap, e.g. a gap of 1.0 becomes 0.7, then
        // 0.49.
        worldCursorSmoothedPosition.lerp(worldCursorRealPosition, 0.3f);
        smoother.setValue(worldCursorSmoothedPosition.x, worldCursorSmoothedPosition.y);
      }
    }
  }

  @Override
  public void update(float delta) {
    super.update(delta);

    if (camera != null) {
      //если сейчас стик активный и не в мертвой зоны, то берем направление от стика
      if (aimStickGarageState || aimStickDeadzoneFlag) {
        // A free stick or one inside the dead zone keeps the last unit direction, which places the
        // cursor one world unit from the aim origin.
        cachedVector.set(aimDirection);
      } else {
        // The knob-to-base offset cannot exceed the delay radius of 36 * scaleFactor pixels, and
        // aimRadius divides scaleFactor out, so the offset reaches at most 3.6 world units at any
        // scale.
        cachedVector.set(aimStickPosition).sub(aimStickBorderPosition).scl(aimRadius);
        aimDirection.set(cachedVector).nor();
      }
      //позиция виртуального курсора
      worldCursorRealPosition.set(centerPoint.getX(), centerPoint.getY() + heightAimDispacement).add(cachedVector);
      if (!cursorActivated) {
        worldCursorSmoothedPosition.set(worldCursorRealPosition);
        smoother.reset(worldCursorRealPosition.x, worldCursorRealPosition.y);
      }
      //сдвигаем курсор
      smoother.update(delta);
      //получаем позицию на экране в пикселях
      cachedVector3.set(smoother.getX(), smoother.getY(), 0);
      // Project gives pixel coordinates measured from the bottom-left, matching the y-up stick
      // positions.
      camera.project(cachedVector3);

      screenCursorPosition.set(cachedVector3.x, cachedVector3.y);
    }
  }

  @Override
  public boolean touchDown(int screenX, int screenY, int pointer, int button) {
    // The move stick is taken only while it is free, so a second left-side touch falls through to
    // the aim stick.
    if (screenX < screenWidth * 0.5f && moveStickGarageState) {
      //если палец на левой части экрана, то он берет стик движения
      moveStickPointer = pointer;
      moveStickGarageState = false;
      // Touch y grows downward, so it is flipped to y-up before it is stored.
      moveStickPosition.set(screenX, MainClass.screenHeight - screenY);
      moveStickBorderPosition.set(moveStickPosition);
      // A new touch starts inside the dead zone with its base under the finger, so the stick
      // reports no direction until the finger moves.
      moveStickDeadzoneFlag = true;
      moveDeadZoneBroken = false;
    } else {
      if (aimStickGarageState) {
        //если он на правой части (или левой, но там все заниято) то он бкрет стик прицеливания
        cursorActivated = true;
        aimStickPointer = pointer;
        aimStickGarageState = false;
        aimStickPosition.set(screenX, MainClass.screenHeight - screenY);
        aimStickBorderPosition.set(aimStickPosition);
        aimStickDeadzoneFlag = true;
        aimDeadZoneBroken = false;
      }
    }
    return true;
  }

  @Override
  public boolean touchDragged(int screenX, int screenY, int pointer) {
    if (pointer == moveStickPointer) {
      //для стика движения
      moveStickPosition.set(screenX, MainClass.screenHeight - screenY);
      float squaredDist = Vector2.dst2(moveStickPosition.x, moveStickPosition.y,
                                       moveStickBorderPosition.x, moveStickBorderPosition.y);

      // Once the finger leaves the dead zone, the stick stays live for the rest of the touch, even
      // if the finger returns close to the base.
      if (squaredDist > squareDeadzone || moveDeadZoneBroken) {
        moveStickDeadzoneFlag = false;
        moveDeadZoneBroken = true;
      } else {
        moveStickDeadzoneFlag = true;
      }

      if (squaredDist > squaredDelay) {
        // Moves the base toward the finger so they end up exactly the delay radius apart. Example
        // with scaleFactor 1: a distance of 50 exceeds 36, so the base moves 14 pixels.
        float distToFollow = ((float) Math.sqrt(squaredDist) - (float) Math.sqrt(squaredDelay));
        cachedVector.set(moveStickPosition).sub(moveStickBorderPosition).nor().scl(distToFollow);
        moveStickBorderPosition.add(cachedVector);
      }
    } else if (pointer == aimStickPointer) {
      //для стика прицеливания
      aimStickPosition.set(screenX, MainClass.screenHeight - screenY);
      float squaredDist = Vector2.dst2(aimStickPosition.x, aimStickPosition.y,
                                       aimStickBorderPosition.x, aimStickBorderPosition.y);

      if (squaredDist > squareDeadzone || aimDeadZoneBroken) {
        aimStickDeadzoneFlag = false;
        aimDeadZoneBroken = true;
      } else {
        aimStickDeadzoneFlag = true;
      }

      if (squaredDist > squaredDelay) {
        float distToFollow = ((float) Math.sqrt(squaredDist) - (float) Math.sqrt(squaredDelay));
        cachedVector.set(aimStickPosition).sub(aimStickBorderPosition).nor().scl(distToFollow);
        aimStickBorderPosition.add(cachedVector);
      }
    }
    return true;
  }

  @Override
  public boolean touchUp(int screenX, int screenY, int pointer, int button) {
    // Releasing a stick frees it for the next touch; its last positions are kept for the HUD
    // delegates.
    if (pointer == moveStickPointer) {
      //отпустил, значит надо освободить стик
      moveStickPointer = -1;
      moveStickGarageState = true;
    } else if (pointer == aimStickPointer) {
      aimStickPointer = -1;
      aimStickGarageState = true;
    }
    return true;
  }

  @Override
  public void resize(int width, int height) {
    // screenWidth decides which half of the screen a touch lands on.
    screenWidth = width;

    //расстояние, дальше которого основание стика тянется за пальцем
    squaredDelay = ZimUtils.square(36f * MainClass.scaleFactor);
    //мертвая зона стика
    squareDeadzone = ZimUtils.square(8f * MainClass.scaleFactor);
    // Example: with scaleFactor 2 the dead zone is 16 pixels, the delay radius is 72 pixels and
    // aimRadius is 0.05.
    aimRadius = 0.1f / MainClass.scaleFactor;
  }

  /**
   * Any finger holding the aim stick counts as shooting, even inside the dead zone.
   */
  @Override
  public boolean isShootPressed() {
    //стрелять то надо, когда прицеливаемся
    return !aimStickGarageState;
  }

  @Override
  public boolean isJustWeaponSwapped() {
    return swapWeaponJustClicked;
  }

  @Override
  public boolean isJustWeaponReload() {
    return reloadWeaponJustClicked;
  }

  @Override
  public boolean isActionJustPressed() {
    return actionJustClicked;
  }

  @Override
  public boolean isDodgeJustPressed() {
    return dodgeJustClicked;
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
    // Returns the unsmoothed cursor, while getCursorScreenPos reports the smoothed one.
    out.set(worldCursorRealPosition);
    return true;
  }

  @Override
  public Vector2 getMovingDirection(Vector2 out) {
    // A raw pixel offset that is not normalized; its length is limited by the delay radius to
    // about 36 * scaleFactor.
    return (moveStickGarageState || moveStickDeadzoneFlag) ? out.set(Vector2.Zero) : out.set(moveStickPosition).sub(moveStickBorderPosition);
  }

  public Stick.StickDelegate getMoveStickDelegate() {
    return moveStickDelegate;
  }

  public Stick.StickDelegate getAimStickDelegate() {
    return aimStickDelegate;
  }
}
