/*
 * Shows a logo centred on a black background for one frame, then hands the stored level number to
 * the delegate so it can load that level. The stage is built in show and disposed in hide, so draw
 * and resize depend on show having run first. update splits the work over two calls: the first
 * only sets loadedFlag, and every later call invokes the delegate.
 */
package ru.selvilin.medved.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.selvilin.medved.hud.alignwidgets.ZimImage;

public class LoadScreen extends ZimScreen {
    public interface LoadScreenDelegate {
        void ls_didLoad(int levelNumber);
    }

    private static class LoadStage extends ZimStage {

        /**
         * The texture is loaded when the stage is constructed and is owned by this stage, which
         * releases it in dispose after the stage itself.
         */
        private Texture texture = new Texture(Gdx.files.internal("logo.png"));

        public LoadStage(Viewport viewport, Batch batch) {
            super(viewport, batch);
            // Linear filtering for both minification and magnification keeps the logo smooth when
            // it is drawn at a size other than its pixel size.
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            ZimImage image = new ZimImage(texture);
            image.setRelativePosition(0.5f, 0.5f, Align.center);
            addActor(image);
        }

        @Override
        public void dispose() {
            super.dispose();
            texture.dispose();
        }
    }

    private LoadScreenDelegate delegate;

    public LoadScreen(Batch batch, Game game, LoadScreenDelegate delegate, int levelNumber) {
        super(batch, game);
        this.delegate = delegate;
        this.levelNumber = levelNumber;
    }

    /**
     * Stays false until the first update, which is what lets one frame with the logo reach the
     * screen before the delegate starts loading.
     */
    private boolean loadedFlag = false;
    private int levelNumber;
    private LoadStage stage;

    @Override
    public void show() {
        super.show();
        // A ScreenViewport maps one world unit to one pixel, so the stage always covers the whole
        // window at its current size.
        ScreenViewport viewport = new ScreenViewport(new OrthographicCamera());
        stage = new LoadStage(viewport, batch);
    }

    @Override
    public void update(float delta) {
        // The first frame only sets the flag so the logo gets drawn before loading starts
        if (loadedFlag) {
            delegate.ls_didLoad(levelNumber);
            return;
        }
        loadedFlag = true;
    }

    @Override
    public void draw() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // The buffer is cleared to black every frame before the stage draws the logo over it.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        stage.resize(width, height);
    }

    @Override
    public void hide() {
        super.hide();
        // The stage is destroyed on hide; if this screen is shown again, show builds a fresh stage
        // and texture.
        stage.dispose();
    }
}
