/*
 * Root of the game: create builds the shared batch, settings, resources, shader, input, HUD and
 * start screen. render advances physic, then runs fixedUpdate once for each step that physic
 * reports, then the variable update, the screen's draw and the HUD. The delegate callbacks switch
 * screens, and every switch resets physic. Objects register for dispose here, and dispose releases
 * them in reverse order of registration.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.hud.StatusPanel;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.lights.LightController;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.screens.LoadScreen;
import ru.selvilin.medved.screens.SettingsScreen;
import ru.selvilin.medved.screens.StartScreen;
import ru.selvilin.medved.screens.ZimScreen;
import ru.selvilin.medved.screens.gamescreen.GameScreen;
import ru.selvilin.medved.screens.menuscreen.MenuScreen;
import ru.selvilin.medved.screens.menuscreen.PlayStage;
import ru.selvilin.medved.settings.SettingsController;

public class MainClass extends ZimGame implements
        LoadScreen.LoadScreenDelegate,
        PlayStage.MenuScreenDelegate,
        InputController.InputControllerDelegate,
        StartScreen.StartScreenDelegate,
        SettingsScreen.OptionsScreenDelegate,
        GameScreen.LevelResultDelegate

{

    /**
     * Set in resize: a 1920x1080 window gives scaleFactor 1.8 and scaleFactorHorizontal 2.4.
     */
    public static float scaleFactor,
            scaleFactorHorizontal; // holds current screen scaling (relative to 800x600 virtual screen);
    public static int screenWidth, screenHeight;

    private PolygonSpriteBatch batch;

    private PhysicExtension physic;
    private Cursor cursor;
    private boolean updateCursorEveryFrame = false;

    private Array<Disposable> disposableListeners;


    @Override
    public void create() {
        super.create();
        // Set first so objects built during create can already call addDisposeListener.
        instance = this;

        physic = new PhysicExtension();
		batch = new PolygonSpriteBatch(5000);
        disposableListeners = new Array<>();


        new SettingsController();
        new ResourceManager();
        new ShaderController(batch);



        Application.ApplicationType platform = Gdx.app.getType();
        if (!SuperClass.forceMobileInput && platform != Application.ApplicationType.Android) {
            // On desktop and web, unless mobile input is forced, the system cursor is replaced
            // with a 1x1 image.
            Pixmap curPix = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            cursor = Gdx.graphics.newCursor(curPix, 0, 0);
            curPix.dispose();

            // On WebGL the cursor is re-applied in every render call; on other platforms it is set
            // once here.
            if (platform == Application.ApplicationType.WebGL) {
                updateCursorEveryFrame = true;
            } else {
                Gdx.graphics.setCursor(cursor);
            }
        }

        // Created before any screen, and before resize calls InputController.instance.
        InputController.createInstance(this);

        ResourceManager.loadHud();
        statusPanel = new StatusPanel(batch);



        setScreen(new StartScreen(batch, this, this), true);
        changeScreenIfNeeded();
    }

    @Override
    public void render() {
        if (updateCursorEveryFrame) Gdx.graphics.setCursor(cursor);

        physic.update();


        ZimScreen screen = (ZimScreen)getScreen();
        // The step count can be zero or several in one frame, so fixed logic runs independently of
        // the frame rate.
        for (int i = 0; i < PhysicExtension.physicJustUpdated; i++) {
            screen.fixedUpdate();
            InputController.instance.fixedUpdate();
        }
        InputController.instance.update(PhysicExtension.delta);
        screen.update(PhysicExtension.delta);
        screen.draw();


        // Drawn after the screen, so the HUD appears on top.
        statusPanel.updateAndDraw(PhysicExtension.delta);

        changeScreenIfNeeded();
    }

    @Override
    public void dispose() {
        super.dispose();

        Screen curScreen = getScreen();
        // Children of a parent screen are disposed before the parent itself.
        if (curScreen instanceof ZimScreen.ParentScreen) {
            ((ZimScreen.ParentScreen) curScreen).disposeChildren();
        }
        curScreen.dispose();

        // Each listener removes itself, and those made later may use those made before: they go
        // first, from a copy.
        Disposable[] listeners = disposableListeners.toArray(Disposable.class);
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].dispose();
        }
        disposableListeners.clear();
        disposableListeners = null;

        statusPanel.dispose();
        batch.dispose();
        if (cursor != null) cursor.dispose();

        instance = null;

        LightController.staticDispose();
    }

    @Override
    public void setScreen(Screen screen, boolean disposePrevious) {
        super.setScreen(screen, disposePrevious);
        // Every screen switch, including a restore from settings, resets physic.
        physic.reset();
    }

    @Override
    public void resize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        scaleFactor = height / 600f;
        scaleFactorHorizontal = width / 800f;

        InputController.instance.resize(width, height);
        statusPanel.resize(width, height);

        super.resize(width, height);
    }

    public static void addDisposeListener(Disposable observer) {
        instance.disposableListeners.add(observer);
    }
    public static void removeDisposeListener(Disposable observer) {
        // Compares by identity, so only that exact object is removed.
        instance.disposableListeners.removeValue(observer, true);
    }

    private StatusPanel statusPanel;
    private static MainClass instance;

    @Override
    public void ss_startClicked() {
        setScreen(new MenuScreen(batch, this, this), true);
    }

    @Override
    public void ss_settingsClicked() {
        // The current screen is handed over and kept undisposed, so os_backClicked can return to
        // it.
        setScreen(new SettingsScreen(batch, this, (ZimScreen) getScreen(), this), false);
    }

    @Override
    public void os_backClicked(ZimScreen screenToRestore) {
        setScreen(screenToRestore, false);
    }

    @Override
    public void ic_exitClicked() {
        setScreen(new MenuScreen(batch, this, this), true);
    }

    @Override
    public void ic_restartClicked(int levelNumber) {
        setScreen(new LoadScreen(batch, this, this, levelNumber), true);
    }

    @Override
    public void ic_settingsClicked() {
        setScreen(new SettingsScreen(batch, this, (ZimScreen) getScreen(), this), false);
    }

    @Override
    public void ms_startClicked(int level) {
        setScreen(new LoadScreen(batch, this, this, level), true);
    }

    @Override
    public void ms_backClicked() {
        setScreen(new StartScreen(batch, this, this), true);
    }

    @Override
    public void lr_levelFinished(int levelNumber) {
        // Finishing level 1 loads level 2; finishing level 2 returns to the menu.
        if (levelNumber == 2) {
            setScreen(new MenuScreen(batch, this, this), true);
        } else {
            setScreen(new LoadScreen(batch, this, this, levelNumber+1), true);
        }
    }

    @Override
    public void lr_gameOver() {
        setScreen(new MenuScreen(batch, this, this), true);
    }

    @Override
    public void ls_didLoad(int levelNumber) {
        // Once loading finishes, the load screen is disposed and the game screen for the same
        // level takes its place.
        setScreen(new GameScreen(batch, this, levelNumber, this), true);
    }
}
