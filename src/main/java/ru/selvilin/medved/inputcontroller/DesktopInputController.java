package ru.selvilin.medved.inputcontroller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class DesktopInputController extends InputController {
  private Vector2 movingDirection = new Vector2();
  private Vector2 cursorScreenPos = new Vector2();
  private Vector2 cursorWorldPos = new Vector2();
  private Vector2 aimingDirection = new Vector2();
  //это используется при вычеслении позиции курсора в мире
  private Vector3 cachedVector = new Vector3();
  private boolean shootPressedFlag = false;

  protected DesktopInputController() {
  }

  @Override
  public void update(float delta) {
    super.update(delta);
    // The direction is rebuilt every frame. Opposite keys cancel to 0. A diagonal gives (1, 1),
    // which is not normalized (length about 1.41).
    movingDirection.setZero();
    if (Gdx.input.isKeyPressed(Input.Keys.A)||Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
      movingDirection.x -= 1;
    }
    if (Gdx.input.isKeyPressed(Input.Keys.D)||Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
      movingDirection.x += 1;
    }
    if (Gdx.input.isKeyPressed(Input.Keys.W)||Gdx.input.isKeyPressed(Input.Keys.UP)) {
      movingDirection.y += 1;
    }
    if (Gdx.input.isKeyPressed(Input.Keys.S)||Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
      movingDirection.y -= 1;
    }

    //позиция мыши на экране
    cursorScreenPos.set(Gdx.input.getX(), Gdx.input.getY());
    //вычисления позиции курсора в мире
    cachedVector.set(cursorScreenPos, 0);
    //позиция курсора на экране в пространстве сцены
    if (camera != null) {
      // This runs only after setCenterActor has supplied a camera. Until then the cursor world
      // position and aim direction keep their last values. Aim is measured from a point
      // heightAimDispacement above the centre actor.
      camera.unproject(cachedVector);
      //кэширую позицию курсора в пространстве сцены
      cursorWorldPos.set(cachedVector.x, cachedVector.y);
      //направление
      aimingDirection.set(cursorWorldPos.x - centerPoint.getX(), cursorWorldPos.y - centerPoint.getY() - heightAimDispacement);
    }
  }

  @Override
  public boolean touchDown(int screenX, int screenY, int pointer, int button) {
    // Any button or pointer starts shooting, and any release stops it.
    shootPressedFlag = true;
    return true;
  }

  @Override
  public boolean touchUp(int screenX, int screenY, int pointer, int button) {
    shootPressedFlag = false;
    return true;
  }

  @Override
  public boolean isShootPressed() {
    return shootPressedFlag;
  }

  @Override
  public Vector2 getAimingDirection(Vector2 out) {
    out.set(aimingDirection);
    return out;
  }

  @Override
  public Vector2 getMovingDirection(Vector2 out) {
    return out.set(movingDirection);
  }

  @Override
  public boolean getCursorScreenPos(Vector2 out) {
    // Gdx input counts Y from the top, so it is flipped to the bottom-up pixel space that camera
    // projection uses.
    out.set(cursorScreenPos.x, Gdx.graphics.getHeight() - cursorScreenPos.y);
    return true;
  }

  @Override
  public boolean isJustWeaponSwapped() {
    return Gdx.input.isKeyJustPressed(Input.Keys.Q) || Gdx.input.isKeyJustPressed(Input.Keys.NUMPAD_0);
  }

  @Override
  public boolean isActionJustPressed() {
    return Gdx.input.isKeyJustPressed(Input.Keys.E);
  }

  @Override
  public boolean isDodgeJustPressed() {
    // Reload and dodge also accept the one-frame HUD pulses produced in InputController.update.
    return Gdx.input.isKeyJustPressed(Input.Keys.SPACE) || dodgeJustClicked;
  }

  @Override
  public boolean isJustWeaponReload() {
    return Gdx.input.isKeyJustPressed(Input.Keys.R) || Gdx.input.isKeyJustPressed(Input.Keys.CONTROL_RIGHT)||reloadWeaponJustClicked;
  }

  @Override
  public boolean getCursorWorldPos(Vector2 out) {
    out.set(cursorWorldPos);
    return true;
  }

}
