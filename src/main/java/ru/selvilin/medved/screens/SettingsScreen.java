/*
 * Builds an options menu of four label/value rows (music volume, effects volume, particles,
 * lights) in selectTable, plus a back button, and keeps one selected row that gamepad input moves
 * through and edits. Music volume is written to SettingsController as soon as its picker changes.
 * The other three values are read from their widgets and written only when back is clicked, just
 * before the delegate receives the screen to restore. Row selection always goes through
 * enterContainerEntered, which both update and the EnterContainers call, since this screen is
 * their delegate. The screen to restore is kept as childScreen so disposeChildren can dispose it.
 */
package ru.selvilin.medved.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.hud.Cursor;
import ru.selvilin.medved.hud.EnterContainer;
import ru.selvilin.medved.hud.VolumePicker;
import ru.selvilin.medved.hud.alignwidgets.ZimButton;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.settings.SettingsController;

public class SettingsScreen extends SimpleScreen implements ZimScreen.ParentScreen, EnterContainer.EnterContainerDelegate {
    public interface OptionsScreenDelegate {
        void os_backClicked(ZimScreen sender);
    }

    /**
     * Clickable ON/OFF text that flips its boolean and its text on each click; the back button
     * reads the boolean when it saves the settings.
     */
    public static class SettingsLabel extends Label {
        private boolean state;

        public SettingsLabel(Skin skin, boolean state) {
            super(state ? "ON" : "OFF", skin);
            this.state = state;
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    changeState();
                }
            });
        }

        public void changeState() {
            state = !state;
            setText(state ? "ON" : "OFF");
        }

        public boolean getState() {
            return state;
        }
    }

    private ZimScreen childScreen;

    private Table mainTable;
    private Table selectTable;
    /**
     * -1 means no row is selected yet; the constructor ends by selecting row 0, so update always
     * finds a valid row.
     */
    private int selectedRow = -1;
    private ZimButton backButton;
    private EnterContainer musicContainer;

    public SettingsScreen(Batch batch, Game game, ZimScreen screenToRestore, OptionsScreenDelegate delegate) {
        super(batch, game);
        childScreen = screenToRestore;
        final Skin skin = ResourceManager.getHudSkin();
        mainTable = new Table();
        selectTable = new Table();
        selectTable.setTransform(false);
        Label titleLabel = new Label("OPTIONS", skin);
        mainTable.add(titleLabel).padBottom(50).padTop(10);
        mainTable.row();
        float labelScale = 0.7f;
        final float rowHeight = 50;
        // Each row gets a fixed height of 50 and two EnterContainers. The row index passed to each
        // container comes from selectTable.getRows() at the time it is added.
        // enterContainerEntered treats that index as the row whose children sit at index*2 and
        // index*2+1, so cells must stay added in label-then-value pairs.
        selectTable.row().height(rowHeight);
        Label labelMV = new Label("MUSIC VOLUME", skin);
        labelMV.setFontScale(labelScale);
        VolumePicker musicPicker = new VolumePicker(skin, SettingsController.getMusicVolume(),
                new VolumePicker.VolumePickerCallback() {
                    @Override
                    public void onChange(int newValue) {
                        // Only the music volume is stored here, on every change, so the new level
                        // applies at once rather than waiting for the back button.
                        SettingsController.updateFlags(null, null, newValue, null);
                    }
                });
        selectTable.add(new EnterContainer(labelMV, skin, selectTable.getRows(), this).left()).fillX();
        musicContainer = new EnterContainer(musicPicker, skin, selectTable.getRows(), this);
        selectTable.add(musicContainer).fillX().center();
        selectTable.row().height(rowHeight);
        Label labelSV = new Label("SFX VOLUME", skin);
        labelSV.setFontScale(labelScale);
        // The effects picker has no callback; its volume is read and saved only when back is
        // clicked.
        final VolumePicker soundsPicker = new VolumePicker(skin, SettingsController.getSoundsVolume(), null);
        selectTable.add(new EnterContainer(labelSV, skin, selectTable.getRows(), this).left()).fillX();
        selectTable.add(new EnterContainer(soundsPicker, skin, selectTable.getRows(), this)).fillX().center();
        selectTable.row().height(rowHeight);
        Label labelPV = new Label("PARTICLES", skin);
        labelPV.setFontScale(labelScale);
        final SettingsLabel particlesValueLabel = new SettingsLabel(skin, SettingsController.isParticlesEnabled());
        selectTable.add(new EnterContainer(labelPV, skin, selectTable.getRows(), this).left()).fillX();
        selectTable.add(new EnterContainer(particlesValueLabel, skin, selectTable.getRows(), this)).fillX().center();
        selectTable.row().height(rowHeight);
        Label labelLV = new Label("LIGHTS EFFECT", skin);
        labelLV.setFontScale(labelScale);
        final SettingsLabel lightsValueLabel = new SettingsLabel(skin, SettingsController.isLightsEnabled());
        selectTable.add(new EnterContainer(labelLV, skin, selectTable.getRows(), this).left()).fillX();
        selectTable.add(new EnterContainer(lightsValueLabel, skin, selectTable.getRows(), this)).fillX().center();
        mainTable.add(selectTable);
        mainTable.setFillParent(true);
        // Transform is enabled so the setScale call in resize actually scales the table's drawing.
        mainTable.top().setTransform(true);
        stage.addActor(mainTable);
        backButton = new ZimButton(skin, "backButton");
        backButton.setRelativePosition(0, 1, Align.topLeft);
        backButton.setDisplacement(10, -10);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // These three values are collected at click time and saved together, then the
                // delegate is given the screen to restore.
                boolean showParticles = particlesValueLabel.getState();
                boolean showLights = lightsValueLabel.getState();
                int soundsVolume = soundsPicker.getVolume();
                SettingsController.updateFlags(showParticles, showLights, null, soundsVolume);
                delegate.os_backClicked(screenToRestore);
            }
        });
        stage.addActor(backButton);
        // Selecting row 0 here highlights it and makes selectedRow valid for the left and right
        // handling in update.
        enterContainerEntered(0);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // The gamepad cancel button acts like clicking the back button, running the same listener
        // that saves and returns.
        if (InputController.instance.isGamepadCancelJustPressed()) ZimUtils.clickButton((Button) backButton.getActorWidget());
        // Down stops at getRows()-1 and up stops at 0, so selectedRow never leaves the table.
        if (InputController.instance.isGamepadJustDownMoved() && selectedRow < selectTable.getRows()-1) enterContainerEntered(selectedRow+1);
        if (InputController.instance.isGamepadJustUpMoved() && selectedRow > 0) enterContainerEntered(selectedRow-1);
        // Each row holds a label cell and a value cell; the value cell is the odd child
        if (InputController.instance.isGamepadJustRightMoved()) {
            // For example, when row 2 (particles) is selected, right acts on child 5, its value
            // container; the label container at child 4 is skipped.
            EnterContainer c = (EnterContainer) selectTable.getChildren().get(selectedRow * 2 + 1);
            c.switchRight();
        }
        if (InputController.instance.isGamepadJustLeftMoved()) {
            EnterContainer c = (EnterContainer) selectTable.getChildren().get(selectedRow * 2 + 1);
            c.switchLeft();
        }
    }

    @Override
    public void enterContainerEntered(int rowIndex) {
        // Reselecting the current row does nothing. Otherwise both containers of the old row are
        // turned off before both of the new row are turned on; moving from row 1 to row 2
        // deactivates children 2 and 3 and activates 4 and 5.
        if (rowIndex != selectedRow) {
            SnapshotArray<Actor> children = selectTable.getChildren();
            if (selectedRow >= 0) {
                ((EnterContainer)children.get(selectedRow*2)).setActive(false);
                ((EnterContainer)children.get(selectedRow*2+1)).setActive(false);
            }
            selectedRow = rowIndex;
            ((EnterContainer)children.get(selectedRow*2)).setActive(true);
            ((EnterContainer)children.get(selectedRow*2+1)).setActive(true);
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // With the origin at the middle of the top edge, scaling by scaleFactor keeps the
        // top-aligned menu centred horizontally and pinned to the top.
        mainTable.setOrigin(width*0.5f, height);
        mainTable.setScale(MainClass.scaleFactor);
    }

    @Override
    public void show() {
        super.show();
        // The on-screen cursor is added only when the app is not running on Android and mobile
        // input is not forced.
        if (Gdx.app.getType() != Application.ApplicationType.Android && !SuperClass.forceMobileInput) stage.addActor(Cursor.getInstance());
    }

    @Override
    public void disposeChildren() {
        // Disposes the screen that was passed in as screenToRestore.
        childScreen.dispose();
    }

    @Override
    public void dispose() {
        super.dispose();
        // The reference is cleared after super.dispose so the restored screen is no longer held by
        // this one.
        childScreen = null;
    }
}
