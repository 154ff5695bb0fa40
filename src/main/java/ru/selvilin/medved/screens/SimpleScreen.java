/*
 * Runs a single ZimStage on a ScreenViewport: update acts the stage, draw clears the screen to
 * black and then draws the stage. The stage owns the input only between show and hide, and it is
 * disposed with the screen.
 */
package ru.selvilin.medved.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

/**
 * A screen of one stage on a ScreenViewport, which takes the input while shown.
 */
public class SimpleScreen extends ZimScreen {
    protected ZimStage stage;

    public SimpleScreen(Batch batch, Game game) {
        super(batch, game);
        stage = new ZimStage(new ScreenViewport(new OrthographicCamera()), batch);
    }

    @Override
    public void update(float delta) {
        stage.act(delta);
    }

    @Override
    public void draw() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // Only the colour buffer is cleared, which is all a plain 2D stage needs.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.resize(width, height);
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void hide() {
        // Dropping the input processor on hide keeps a hidden stage from reacting to clicks and
        // keys.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
