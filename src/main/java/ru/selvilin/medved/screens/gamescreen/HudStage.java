/*
 * Builds the level's on-screen interface in a ScreenViewport measured in pixels. It holds a health
 * bar, an ammo display, a pause button and a hidden pause menu. Swap, reload and dodge buttons and
 * two sticks are added on Android or when mobile input is forced. Button presses go to
 * InputController.instance through its HudDelegate methods, and pause state goes to the
 * PauseDelegate. Each act lets a gamepad toggle the pause menu and move a single checked selection
 * through its buttons. resize centres and scales the menu and places the ammo display from the
 * health bar's right edge.
 */
package ru.selvilin.medved.screens.gamescreen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.hero.Weapon;
import ru.selvilin.medved.hud.BulletsHUD;
import ru.selvilin.medved.hud.Cursor;
import ru.selvilin.medved.hud.Healthbar;
import ru.selvilin.medved.hud.HudDelegate;
import ru.selvilin.medved.hud.Rain;
import ru.selvilin.medved.hud.Stick;
import ru.selvilin.medved.hud.alignwidgets.ZimButton;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.inputcontroller.MobileStickController;
import ru.selvilin.medved.screens.ZimStage;

public class HudStage extends ZimStage {

    private ButtonGroup<TextButton> pauseGroup;
    private Container<Table> pauseContainer;
    private Skin skin;
    private Healthbar healthBar;
    private BulletsHUD bullets;
    private ZimButton pauseButton;
    private Vector2 cachedVector;

    public interface PauseDelegate
    {
        void setPause(boolean set);
    }

    public HudStage(Batch hudBatch, PauseDelegate pauseDelegate, int levelNumber, boolean showRain, Weapon weapon)
    {
        // ScreenViewport maps one world unit to one pixel, so the HUD stays sharp at any window
        // size.
        super(new ScreenViewport(new OrthographicCamera()), hudBatch);
        cachedVector = new Vector2();

        // The shared input controller serves as the HUD delegate. Keeping it in a final local lets
        // every listener below call it.
        final HudDelegate hudDelegate = InputController.instance;

        skin = ResourceManager.getHudSkin();

        healthBar = new Healthbar(skin.getAtlas());
        addActor(healthBar);

        bullets = new BulletsHUD(skin, weapon);
        addActor(bullets);

        // The same check repeats below for the sticks, so mobile buttons and sticks always appear
        // together.
        if (SuperClass.forceMobileInput || Gdx.app.getType() == Application.ApplicationType.Android)
        {
            ZimButton swapWeaponButton = new ZimButton(skin, "swapWeaponButton");
            swapWeaponButton.setRelativePosition(0.5f, 0f, Align.bottomRight);
            swapWeaponButton.addListener(new ClickListener()
            {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                {
                    // Returning true marks the touch handled, so the input controller after
                    // this stage does not also receive it.
                    hudDelegate.swapWeaponClicked();
                    return true;
                }
            });
            addActor(swapWeaponButton);

            ZimButton reloadButton = new ZimButton(skin, "reloadWeaponButton");
            reloadButton.setRelativePosition(0.5f, 0f, Align.bottomLeft);
            reloadButton.addListener(new ClickListener()
            {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                {
                    hudDelegate.reloadClicked();
                    return true;
                }
            });
            addActor(reloadButton);

            ZimButton dodgeButton = new ZimButton(skin, "dodgeButton");
            dodgeButton.setRelativePosition(1f, 0f, Align.bottomRight);
            dodgeButton.setDisplacement(0f,200F);
            dodgeButton.addListener(new ClickListener()
            {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                {
                    hudDelegate.dodgeClicked();
                    return true;
                }
            });
            addActor(dodgeButton);
        }



        pauseButton = new ZimButton(skin, "pauseButton");
        pauseButton.setRelativePosition(1f, 1f, Align.topRight);
        pauseButton.setDisplacement(-10f,-10f);
        // Toggles the menu, then passes its new visibility to the delegate. The game is paused
        // exactly while the menu shows.
        pauseButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y)
            {
                pauseContainer.setVisible(!pauseContainer.isVisible());
                pauseDelegate.setPause(pauseContainer.isVisible());
            }
        });
        addActor(pauseButton);


        if(showRain) addActor(new Rain());

        final float cellPad = 2f;
        Table pauseTable = new Table(skin);

        Label pausedLabel = new Label("PAUSE", skin);
        pausedLabel.setFontScale(.5f);
        pauseTable.add(pausedLabel).padBottom(20f);

        pauseTable.row();

        TextButton resume = new TextButton("RESUME", skin);
        // Clears the pause and hides the menu together. This keeps both in step with the toggle on
        // the pause button.
        resume.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                pauseDelegate.setPause(false);
                pauseContainer.setVisible(false);
            }
        });
        pauseTable.add(resume).pad(cellPad).width(200f);

        pauseTable.row();

        TextButton restart = new TextButton("RESTART", skin);
        restart.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Passes the level number given to this HUD, so restart reloads the same level.
                hudDelegate.restartClicked(levelNumber);
            }
        });
        pauseTable.add(restart).pad(cellPad).width(200f);

        pauseTable.row();

        TextButton settings = new TextButton("SETTINGS", skin);
        settings.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hudDelegate.settingsClicked();
            }
        });
        pauseTable.add(settings).pad(cellPad).width(200f);

        pauseTable.row();

        TextButton menu = new TextButton("MENU", skin);
        menu.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hudDelegate.exitClicked();
            }
        });
        // The last row gets 22 pixels of bottom padding instead of 2, leaving space at the bottom
        // of the background.
        pauseTable.add(menu).pad(cellPad, cellPad, 22f, cellPad).width(200f);

        pauseTable.setBackground("windowpause");

        // It fills the stage and has transform enabled, so the scale set in resize applies to the
        // whole menu. It starts hidden.
        pauseContainer = new Container<Table>(pauseTable);
        pauseContainer.setFillParent(true);
        pauseContainer.setTransform(true);
        pauseContainer.setVisible(false);
        addActor(pauseContainer);

        pauseTable.align(Align.bottom);
        pauseTable.setTransform(false);

        // A ButtonGroup keeps one button checked by default. Checking Resume first gives gamepad
        // navigation a starting point.
        pauseGroup = new ButtonGroup<TextButton>(resume, restart, settings, menu);
        pauseGroup.getButtons().get(0).setChecked(true);

        if(SuperClass.forceMobileInput || Gdx.app.getType() == Application.ApplicationType.Android) {
            // In mobile mode the input controller must be a MobileStickController, or this cast
            // throws.
            MobileStickController controller = (MobileStickController) InputController.instance;
            addActor(new Stick(Align.left, controller.getMoveStickDelegate(), "moveStick", "moveStickPressed"));
            addActor(new Stick(Align.right, controller.getAimStickDelegate(), "aimstick", "aimstick_pressed"));
        }
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);

        if(InputController.instance.isGamepadStartJustPressed())
        {
            // Simulates a click on the pause button so a gamepad Start press runs the same toggle
            // listener.
            ZimUtils.clickButton((Button) pauseButton.getActorWidget());
        }

        if(pauseContainer.isVisible())
        {
            InputController ic = InputController.instance;
            if(ic.isGamepadJustDownMoved()) {
                // There is no wrap-around. With MENU checked at index 3, down gives 4, which is
                // not less than 4, so the selection stays. From index 0, up gives -1 and is
                // ignored.
                final int index = pauseGroup.getCheckedIndex()+1;
                if(index < pauseGroup.getButtons().size) pauseGroup.getButtons().get(index).setChecked(true);
            }

            if(ic.isGamepadJustUpMoved()) {
                final int index = pauseGroup.getCheckedIndex()-1;
                if(index >= 0) pauseGroup.getButtons().get(index).setChecked(true);
            }

            // Enter clicks whichever button is currently checked.
            if(ic.isGamepadEnterJustPressed()) ZimUtils.clickButton(pauseGroup.getChecked());
        }
    }

    public void show()
    {
        // scene2d first removes an actor from any parent before adding it. Repeated calls keep one
        // cursor, placed last so it draws above the other HUD actors.
        addActor(Cursor.getInstance());
    }

    @Override
    public void dispose() {
        super.dispose();
        skin = null;
        pauseContainer = null;
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Putting the origin at the screen centre makes the menu scale about the centre. A
        // 1280×720 window gives an origin of (640, 360).
        pauseContainer.setOrigin(width*.5f, height*.5f);
        pauseContainer.setScale(MainClass.scaleFactor);

        // The health bar must be reset first because its returned right edge positions the ammo
        // display.
        float barRightSide = healthBar.reset(width, height);
        bullets.reset(barRightSide, width, height);
    }
}
