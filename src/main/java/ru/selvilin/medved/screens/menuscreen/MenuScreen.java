/*
 * Shows a tabbed menu. Five sub-stages share one viewport and batch, and a tab stage holds a
 * bottom row of toggle buttons, a back button and, on desktop, a cursor. Tab clicks or gamepad
 * left/right pick a sub-stage, and it is swapped into slot 0 of the input multiplexer that show
 * installs, with the tab stage in slot 1. Each frame, update acts and draw renders only the
 * current sub-stage and then the tab stage, so the tabs sit on top. The back button and gamepad
 * cancel both go to the delegate's back method.
 */
package ru.selvilin.medved.screens.menuscreen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.hud.Cursor;
import ru.selvilin.medved.hud.alignwidgets.ZimButton;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.screens.ZimScreen;
import ru.selvilin.medved.screens.ZimStage;

public class MenuScreen extends ZimScreen {

    // pseudo tab buttons
    private static enum Stages {
        /**
         * Declaration order differs from tab order; tabGroup indices follow the order the buttons
         * are added in the constructor, not this order.
         */
        Char, Perk, Weapon, Play, Wear;

        // stage
        public ZimStage stage;
        public void setStage(ZimStage s) {
            stage = s;
        }

        // resizeAll
        public static void resizeAll(int width, int height) {
            // Requires a stage on every constant, so it must not run before the constructor or
            // after disposeAll.
            for (Stages s: Stages.values()) {
                s.stage.resize(width, height);
            }
        }

        // disposeAll
        public static void disposeAll() {
            for (Stages s: Stages.values()) {
                // The field is nulled after dispose so the static enum does not keep the disposed
                // stage.
                s.stage.dispose();
                s.setStage(null);
            }
        }
    }

    // tab buttons
    private ZimStage tabStage;
    private Table stageButtons;
    private Stages curStage;

    // delegate
    private PlayStage.MenuScreenDelegate delegate;

    // button group
    private ButtonGroup<TextButton> tabGroup;

    // constructor
    public MenuScreen(Batch _batch, Game _game, PlayStage.MenuScreenDelegate _delegate) {

        // call super
        super(_batch, _game);

        // remember delegate
        delegate = _delegate;

        // viewport
        ScreenViewport vp = new ScreenViewport(new OrthographicCamera());

        // skin
        Skin skin = ResourceManager.getHudSkin();

        // stages
        Stages.Char.setStage(new CharStage(vp, _batch, skin));
        Stages.Perk.setStage(new PerkStage(vp, _batch, skin));
        Stages.Weapon.setStage(new WeaponStage(vp, _batch, skin));
        Stages.Wear.setStage(new WearStage(vp, _batch, skin));
        // Only PlayStage gets the delegate, so level starts go straight from it to the delegate
        // without passing through this screen.
        Stages.Play.setStage(new PlayStage(vp, _batch, skin, _delegate));

        // stage buttons (listener)
        ClickListener tabListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Each tab button's user object is its Stages constant, set when the button is
                // created below.
                Stages scr = (Stages) event.getListenerActor().getUserObject();
                tabClicked(scr);
            }
        };

        // stage buttons
        tabStage = new ZimStage(vp, _batch);
        stageButtons = new Table();
        // Transform is needed for the setScaleY in resize to take effect on this table.
        stageButtons.setTransform(true);
        final float buttonHeight = 70;
        tabGroup = new ButtonGroup<TextButton>();

        // setup
        stageButtons.setFillParent(true);
        // With fill parent, bottom() pins the single row of cells to the bottom edge, centred
        // horizontally.
        stageButtons.bottom(); // bottom center

        // buttons
        TextButton aButton;
        // Buttons go in as CHAR, PERKS, GUNS, WEAR, PLAY, which gives indices 0 to 4 in tabGroup
        // for gamepad stepping.
        aButton = new TextButton("CHAR", skin, "toggletab"); aButton.setUserObject(Stages.Char);
        stageButtons.add(aButton).expandX().fillX().height(buttonHeight);
        aButton = new TextButton("PERKS", skin, "toggletab"); aButton.setUserObject(Stages.Perk);
        stageButtons.add(aButton).expandX().fillX().height(buttonHeight);
        aButton = new TextButton("GUNS", skin, "toggletab"); aButton.setUserObject(Stages.Weapon);
        stageButtons.add(aButton).expandX().fillX().height(buttonHeight);
        aButton = new TextButton("WEAR", skin, "toggletab");  aButton.setUserObject(Stages.Wear);
        stageButtons.add(aButton).expandX().fillX().height(buttonHeight);
        aButton = new TextButton("PLAY", skin, "toggletab"); aButton.setUserObject(Stages.Play);
        stageButtons.add(aButton).expandX().fillX().height(buttonHeight);

        // add stageButtons to tabStage
        tabStage.addActor(stageButtons);

        // set up listeners
        for (Actor c: stageButtons.getChildren()) {
            // At this point the table's only children are the five buttons, so each cast holds and
            // the group order follows the child order.
            c.addListener(tabListener);
            tabGroup.add(((TextButton)c));
        }

        // create back button
        ZimButton button = new ZimButton(skin, "backButton");
        // Anchored to the top-left corner, then moved 10 units right and 10 down.
        button.setRelativePosition(0f, 1f, Align.topLeft);
        button.setDisplacement(10, -10);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                delegate.ms_backClicked();
            }
        });
        tabStage.addActor(button);

        // start on the play stage
        curStage = Stages.Play;
        // button
        tabGroup.setChecked("PLAY");

        // cursor?
        if (Gdx.app.getType() != Application.ApplicationType.Android &&
                !SuperClass.forceMobileInput) {
            // Added last so the cursor draws above the buttons; it is skipped on Android or when
            // mobile input is forced.
            tabStage.addActor(Cursor.getInstance());
        }
    }

    // private setCurrentStage
    private void setCurStage(Stages newStage) {
        // set
        curStage = newStage;

        // set input
        InputMultiplexer im = (InputMultiplexer)Gdx.input.getInputProcessor();

        // tabstage is 1
        // replace 0
        im.getProcessors().set(0, curStage.stage);
    }

    // tabClicked
    private void tabClicked(Stages newStage) {
        // null?
        if (newStage == null) {
            // Null comes from an actor with no user object.
            return;
        }

        // differs
        if (newStage != curStage) {
            // setCurStage casts the current input processor to InputMultiplexer, so it depends on
            // show having run, and it replaces only slot 0.
            setCurStage(newStage);
        }
    }

    // show
    @Override
    public void show() {
        super.show();

        // input
        InputMultiplexer im = new InputMultiplexer(curStage.stage, tabStage); // in that order
        // The current sub-stage gets each event first, and the tab stage only sees events the
        // sub-stage leaves unhandled.
        Gdx.input.setInputProcessor(im);
    }

    @Override
    public void hide() {
        // Clearing the processor stops the hidden menu from reacting to input.
        super.hide();

        // input
        Gdx.input.setInputProcessor(null);
    }

    // resize
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        // stages
        Stages.resizeAll(width, height);
        tabStage.resize(width, height);

        // buttons
        stageButtons.setScaleY(MainClass.scaleFactor);
        SnapshotArray<Actor> buttonsArray = stageButtons.getChildren();
        for (Actor c: buttonsArray) {
            TextButton b = (TextButton) c;
            // The table scale squashes the row vertically only, and the font X scale matches the
            // text width to it. With scaleFactor 0.5, the 70-unit row draws 35 tall with text at
            // half size both ways, while the buttons still span the full width.
            b.getLabel().setFontScaleX(MainClass.scaleFactor);
        }
    }

    // update
    @Override
    public void update(float delta) {

        // back
        if (InputController.instance.isGamepadCancelJustPressed()) {
            // Update goes on in the same frame after the back call.
            delegate.ms_backClicked();
        }

        // switch tabs
        Integer newIndex = null;
        if (InputController.instance.isGamepadJustLeftMoved()) {
            // Stepping left from PLAY (index 4) gives WEAR (3). At index 0 the result is -1 and is
            // ignored.
            int index = tabGroup.getCheckedIndex() - 1;
            if (index >= 0) {
                newIndex = index;
            }
        }
        // Right is checked after left, so if both fire in one frame, a valid right step wins.
        if (InputController.instance.isGamepadJustRightMoved()) {
            int index = tabGroup.getCheckedIndex() + 1;
            if (index < tabGroup.getButtons().size) {
                newIndex = index;
            }
        }

        if (newIndex != null) {
            TextButton selButton = tabGroup.getButtons().get(newIndex);
            // Checking the button through code fires no ClickListener, so tabClicked is called
            // directly to switch the stage.
            selButton.setChecked(true);
            Stages newStage = (Stages)selButton.getUserObject();
            tabClicked(newStage);
        }

        // act
        curStage.stage.act(delta);
        // Only the visible sub-stage acts; the others are paused until they are selected.
        tabStage.act(delta);
    }

    // draw
    @Override
    public void draw() {

        // clear
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // draw
        curStage.stage.draw();
        // The tab stage draws after the sub-stage so the buttons overlay its content.
        tabStage.draw();
    }

    @Override
    public void dispose() {
        super.dispose();

        // remove stages
        Stages.disposeAll();

        // remove tab stage
        tabStage.dispose();
        // These references are dropped after dispose; the screen cannot be shown again without the
        // stages being rebuilt.
        tabStage = null;
        stageButtons = null;
    }
}
