/*
 * Builds one platform input controller and turns HUD button callbacks into per-frame input flags.
 * createInstance picks a touch-stick, gamepad or keyboard-and-mouse subclass, stores it in the
 * static instance and attaches the delegate that receives exit, restart and settings clicks. The
 * HUD callbacks only raise plain click flags, and update converts each into a Just flag that lasts
 * one update. setCenterActor supplies the actor and stage camera that subclasses use to map
 * between screen and world coordinates, and dispose clears the singleton so a new controller can
 * be created.
 */
package ru.selvilin.medved.inputcontroller;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.hud.HudDelegate;
import ru.selvilin.medved.inputcontroller.gamepad.GamepadInputController;
import ru.selvilin.medved.physic.PhysicUtils;

public abstract class InputController extends InputAdapter implements HudDelegate, PhysicUtils.Resizable, Disposable, PhysicUtils.FixedUpdatable {
  /**
   * Set only by createInstance and reset to null by dispose, so a second createInstance call fails
   * until the current controller has been disposed.
   */
  public static InputController instance;

  /**
   * Set together with camera by setCenterActor, so a non-null camera means this actor is also set.
   */
  protected Actor centerPoint;
  //расстояние между центром и точкой на которую мы думаем надо смотреть
  protected final float heightAimDispacement = 0.35f;
  //для перевода координат инпута в систему мира
  protected Camera camera;
  private InputControllerDelegate delegate;
  //узнаем про контроллер здесь, а не в контроллере
  public boolean gamepadDriven;

  /**
   * HUD callbacks may set the Clicked flags at any moment; only update moves them into the
   * JustClicked flags that subclasses report.
   */
  protected boolean swapWeaponJustClicked = false, swapWeaponClicked = false;
  protected boolean reloadWeaponJustClicked, reloadWeaponClicked;
  protected boolean dodgeJustClicked, dodgeClicked;
  protected boolean actionJustClicked, actionClicked;

  public static InputController createInstance(InputControllerDelegate _delegate) {
    if (instance != null) {
      throw new RuntimeException("only one instance of an input controller allowed");
    }
    // Touch input takes priority over any connected gamepad, and gamepadDriven stays false on this
    // branch.
    if (Gdx.app.getType() == Application.ApplicationType.Android || SuperClass.forceMobileInput) {
      //нужно создать сенсорный контроллер для ындроида, или если задан форсированый инпут
      instance = new MobileStickController();
    } else {
      //если находим подключеный гейппад, то используем его
      Array<Controller> controllers = Controllers.getControllers();
      boolean gamepadDriven = controllers.size > 0;
      // Only the first connected controller is used.
      instance = gamepadDriven ? new GamepadInputController(controllers.get(0)) : new DesktopInputController();
      instance.gamepadDriven = gamepadDriven;
    }
    //нельзя было сорздать в конструкторе так как мы там не знани чтобы использовать
    instance.delegate = _delegate;
    return instance;
  }

  protected InputController() {
    // Registers with MainClass so that dispose runs when MainClass sends its dispose
    // notifications.
    MainClass.addDisposeListener(this);
  }

  public void setCenterActor(Actor centerActor) {
    if (centerActor == null) {
      //сбрасываем ссылки на центр и камеру
      this.centerPoint = null;
      this.camera = null;
    } else {
      this.centerPoint = centerActor;
      // The actor must already be on a stage, because that stage's camera is the one used for
      // screen-to-world conversion.
      this.camera = centerActor.getStage().getCamera();
    }
  }

  @Override
  public void dispose() {
    MainClass.removeDisposeListener(this);
    instance = null;
  }

  @Override
  public void fixedUpdate() {
  }

  /**
   * A click between two updates makes the matching Just flag true for exactly one update. Example:
   * reloadClicked sets reloadWeaponClicked; the next update sets reloadWeaponJustClicked and
   * clears reloadWeaponClicked; the update after that sets it back to false. Subclasses call this
   * first so the flags are current before they are read.
   */
  public void update(float delta) {
    //нужно использовать специальный метод чтобы получеть нажатие
    swapWeaponJustClicked = false;
    if (swapWeaponClicked) {
      swapWeaponJustClicked = true;
      swapWeaponClicked = false;
    }

    reloadWeaponJustClicked = false;
    if (reloadWeaponClicked) {
      reloadWeaponJustClicked = true;
      reloadWeaponClicked = false;
    }

    dodgeJustClicked = false;
    if (dodgeClicked) {
      dodgeJustClicked = true;
      dodgeClicked = false;
    }

    actionJustClicked = false;
    if (actionClicked) {
      actionJustClicked = true;
      actionClicked = false;
    }
  }

  public abstract boolean isShootPressed();

  public abstract boolean isJustWeaponSwapped();

  public abstract boolean isDodgeJustPressed();

  public abstract boolean isActionJustPressed();

  public abstract boolean isJustWeaponReload();

  public abstract Vector2 getAimingDirection(Vector2 out);

  public abstract boolean getCursorScreenPos(Vector2 out);

  public abstract boolean getCursorWorldPos(Vector2 out);

  public abstract Vector2 getMovingDirection(Vector2 out);

  @Override
  public void resize(int width, int height) {
  }

  /**
   * Gamepad menu queries answer false unless a subclass overrides them.
   */
  public boolean isGamepadEnterJustPressed() {
    return false;
  }

  public boolean isGamepadCancelJustPressed() {
    return false;
  }

  public boolean isGamepadJustUpMoved() {
    return false;
  }

  public boolean isGamepadJustDownMoved() {
    return false;
  }

  public boolean isGamepadJustLeftMoved() {
    return false;
  }

  public boolean isGamepadJustRightMoved() {
    return false;
  }

  public boolean isGamepadStartJustPressed() {
    return false;
  }

  //hudDelegate

  @Override
  public void swapWeaponClicked() {
    swapWeaponClicked = true;
  }

  @Override
  public void reloadClicked() {
    reloadWeaponClicked = true;
  }

  @Override
  public void exitClicked() {
    // Forwarded to the delegate set in createInstance.
    delegate.ic_exitClicked();
  }

  @Override
  public void restartClicked(int levelNumber) {
    delegate.ic_restartClicked(levelNumber);
  }

  @Override
  public void dodgeClicked() {
    dodgeClicked = true;
  }

  @Override
  public void actionClicked() {
    actionClicked = true;
  }

  @Override
  public void settingsClicked() {
    delegate.ic_settingsClicked();
  }

  public interface InputControllerDelegate {
    void ic_exitClicked();

    void ic_restartClicked(int level);

    void ic_settingsClicked();
  }
}
