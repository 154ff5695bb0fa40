package ru.selvilin.medved.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * A screen that MainClass steps by hand: fixedUpdate at each physics step, then update and draw
 * once a frame.
 */
public abstract class ZimScreen implements Screen {
    /**
     * A screen that keeps other screens alive and releases them before itself.
     */
    public interface ParentScreen {
        void disposeChildren();
    }

    protected Batch batch;

    public ZimScreen(Batch batch, Game game) {
        this.batch = batch;
    }

    public abstract void update(float delta);

    public abstract void draw();

    public void fixedUpdate() {}

    @Override
    public void render(float delta) {}

    @Override
    public void show() {}

    @Override
    public void hide() {}

    @Override
    public void resize(int width, int height) {}

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void dispose() {}
}
