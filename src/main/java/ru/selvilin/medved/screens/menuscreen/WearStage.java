/*
 * One tab page of the menu: a stage holding a label with the tab's name in the skin's default
 * label style, inside a container that centres it.
 */
package ru.selvilin.medved.screens.menuscreen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.selvilin.medved.screens.ZimStage;

/**
 * The WEAR tab of the menu: it shows the tab's name.
 */
public class WearStage extends ZimStage {
    public WearStage(Viewport viewport, Batch batch, Skin skin) {
        super(viewport, batch);
        Container<Label> container = new Container<>(new Label("WEAR", skin));
        // Fill parent sizes the container to the stage, so the label stays centred when the
        // viewport changes size.
        container.setFillParent(true);
        addActor(container);
    }
}
