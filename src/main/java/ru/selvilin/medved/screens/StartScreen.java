/*
 * Main menu with a START button and a small version label centred on the stage, and a settings
 * button in the bottom-right corner. Clicks on either button, and the gamepad enter button, are
 * passed on to the delegate. Each table fills the stage, and resize scales it by
 * MainClass.scaleFactor around the point it is aligned to, so the layout keeps its position at any
 * scale.
 */
package ru.selvilin.medved.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.hud.Cursor;
import ru.selvilin.medved.inputcontroller.InputController;

public class StartScreen extends SimpleScreen {
    public interface StartScreenDelegate {
        void ss_startClicked();
        void ss_settingsClicked();
    }

    private StartScreenDelegate delegate;

    private Table menuTable;
    private Table cornerTable;

    public StartScreen(Batch batch, Game game, final StartScreenDelegate delegate) {
        super(batch, game);
        this.delegate = delegate;
        Skin hudSkin = ResourceManager.getHudSkin();
        menuTable = new Table();
        TextButton startButton = new TextButton("START", hudSkin);
        // START is shown checked from the start, so it is drawn in the skin's checked style.
        startButton.setChecked(true);
        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                delegate.ss_startClicked();
            }
        });
        Label versionLabel = new Label(SuperClass.VERSION_NUMBER, hudSkin);
        versionLabel.setFontScale(0.3f);
        menuTable.setFillParent(true);
        menuTable.add(startButton);
        menuTable.row();
        // The version label is drawn at 0.3 scale with 100 units of padding above it, so it sits
        // well below START.
        menuTable.add(versionLabel).padTop(100);
        menuTable.setTransform(true);
        stage.addActor(menuTable);
        cornerTable = new Table();
        Button settingsButton = new Button(hudSkin, "optionsButton");
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                delegate.ss_settingsClicked();
            }
        });
        cornerTable.setFillParent(true);
        cornerTable.add(settingsButton);
        // Contents are aligned to the bottom-right corner; resize puts the scaling origin at that
        // same corner.
        cornerTable.right().bottom();
        cornerTable.setTransform(true);
        stage.addActor(cornerTable);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Pressing gamepad enter has the same effect as clicking START.
        if (InputController.instance.isGamepadEnterJustPressed()) delegate.ss_startClicked();
    }

    @Override
    public void show() {
        super.show();
        // The on-screen cursor is added only when the app is not running on Android and mobile
        // input is not forced.
        if (Gdx.app.getType() != Application.ApplicationType.Android && !SuperClass.forceMobileInput) {
            stage.addActor(Cursor.getInstance());
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Scaling origins match each table's alignment: for an 800x600 window the menu scales
        // around (400, 300) and the corner table around (800, 0).
        menuTable.setOrigin(width*0.5f, height*0.5f);
        cornerTable.setOrigin(width, 0);
        menuTable.setScale(MainClass.scaleFactor);
        cornerTable.setScale(MainClass.scaleFactor);
    }

    @Override
    public void dispose() {
        // The tables are cleared only after super.dispose has run.
        super.dispose();
        menuTable = null;
        cornerTable = null;
    }
}
