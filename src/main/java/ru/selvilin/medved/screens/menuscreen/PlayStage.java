/*
 * Builds the level-select tab: a centred column of four buttons, each passing the delegate a level
 * index from 0 to 3. When the boss flag is off, the boss button is shown disabled and left out of
 * the button group, so gamepad navigation skips it. Each act step, gamepad up/down moves the
 * checked button within the group and enter hands the checked button to ZimUtils.clickButton.
 * Resize scales the column around the screen centre.
 */
package ru.selvilin.medved.screens.menuscreen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.screens.ZimStage;

public class PlayStage extends ZimStage {

    // private
    private Table table;
    /**
     * Group order is the gamepad navigation order, and exactly one button stays checked as the
     * enter target.
     */
    private ButtonGroup<TextButton> menuGroup;

    /**
     * The owner of the menu implements this; level is the index passed by each button, and back
     * comes from the enclosing screen.
     */
    public interface MenuScreenDelegate {
        void ms_startClicked(int level);
        void ms_backClicked();
    }

    public PlayStage(Viewport _vp, Batch _batch, Skin _skin, final MenuScreenDelegate _delegate) {
        // super
        super(_vp, _batch);

        // buttons
        TextButton playButton1 = new TextButton("LAB LEVEL", _skin);
        playButton1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                _delegate.ms_startClicked(0);
            }
        });

        TextButton playButton2 = new TextButton("STREET LEVEL", _skin);
        playButton2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                _delegate.ms_startClicked(1);
            }
        });

        TextButton playButton3 = new TextButton("MASSACRE", _skin);
        playButton3.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                _delegate.ms_startClicked(2);
            }
        });

        // button 4
        TextButton playButton4 = new TextButton("BOSS", _skin);
        // Disabled and untouchable but still added to the table, so it stays visible.
        if (!SuperClass.bossEnabled) {
            playButton4.setTouchable(Touchable.disabled);
            playButton4.setDisabled(true);
        }
        playButton4.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                _delegate.ms_startClicked(3);
            }
        });

        // button group
        menuGroup = new ButtonGroup<TextButton>(playButton1, playButton2, playButton3);
        if (SuperClass.bossEnabled) menuGroup.add(playButton4);
        // The first level starts checked, so enter has a target before any gamepad movement.
        menuGroup.getButtons().get(0).setChecked(true);

        // table
        table = new Table();
        // Each cell defaults to 300 units wide with 10 units of padding.
        table.defaults().width(300).pad(10);
        table.center().setFillParent(true);
        table.add(playButton1).row();
        table.add(playButton2).row();
        table.add(playButton3).row();
        table.add(playButton4);
        // Transform is needed for the setScale in resize to take effect on the column.
        table.setTransform(true);

        // add table
        addActor(table);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (InputController.instance.isGamepadJustUpMoved()) {
            int index = menuGroup.getCheckedIndex();
            if (index > 0) {
                // From index 2, up checks index 1; at 0 nothing changes.
                menuGroup.getButtons().get(index - 1).setChecked(true);
            }
        }

        if (InputController.instance.isGamepadJustDownMoved()) {
            int index = menuGroup.getCheckedIndex();
            // The bound uses the group size, so with the boss off the size is 3 and down stops at
            // index 2.
            if (index < menuGroup.getButtons().size - 1) {
                menuGroup.getButtons().get(index + 1).setChecked(true);
            }
        }

        if (InputController.instance.isGamepadEnterJustPressed()) {
            ZimUtils.clickButton(menuGroup.getChecked());
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // scale around the screen center
        table.setOrigin(width * 0.5f, height * 0.5f);
        // The table fills the stage, so an origin at half the width and height is its centre; a
        // scaleFactor of 0.8 pulls the column toward that point.
        table.setScale(MainClass.scaleFactor);
    }
}
