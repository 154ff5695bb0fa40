/*
 * Runs one level as a screen by pairing a world stage with a HUD stage that share one sprite
 * batch. The world stage is built first because it fills a result holder that the input controller
 * and the HUD stage then read: the centre actor, the rain flag and the starting weapon. While
 * paused, the fixed step and the world update are skipped, but the HUD keeps acting so the pause
 * menu still responds. Level end and game over come back from the event controller and are passed
 * on to the delegate.
 */
package ru.selvilin.medved.screens.gamescreen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import ru.selvilin.medved.EventController;
import ru.selvilin.medved.HelperDrawer;
import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.screens.ZimScreen;
import ru.selvilin.medved.terrain.Terrain;

public class GameScreen extends ZimScreen implements HudStage.PauseDelegate, EventController.EventControllerDelegate {
    private GameStage gameStage;
    private HudStage hudStage;
    private boolean pausedFlag;
    public interface LevelResultDelegate
    {
        void lr_levelFinished(int numberOfStartedLevel);
        void lr_gameOver();
    }
    private LevelResultDelegate delegate;
    public GameScreen(PolygonSpriteBatch batch, Game game, int levelNumber, LevelResultDelegate delegate)
    {
        super(batch, game);

        GameStage.GameStageResult gameStageResult = new GameStage.GameStageResult();

        // Runs inside the GameStage constructor right after the terrain data is read. It loads
        // game assets, passing whether the level has a boss position and whether its enemy set is
        // non-empty.
        gameStage = new GameStage(batch, gameStageResult, levelNumber, this, new GameStage.TerrainDataLoadedCallback() {
            @Override
            public void loaded(Terrain.TerrainData terrainData) {
                ResourceManager.loadGameAssets(terrainData.bossPosition != null, terrainData.enemiesSet.size > 0);
            }
        });
        // Must follow the GameStage constructor, which sets centerPoint to the hero at its end.
        InputController.instance.setCenterActor(gameStageResult.centerPoint);
        hudStage = new HudStage(batch, this, levelNumber, gameStageResult.rain, gameStageResult.startWeapon);

        gameStage.start();
        hudStage.start();

        MusicManager.playMusic();
        helperDrawer = new HelperDrawer();

        this.delegate = delegate;
        pausedFlag = false;

        System.gc();
    }

    @Override
    public void show() {
        super.show();
        // The multiplexer offers each event to the world stage, then the HUD, then the input
        // controller. A processor that reports the event handled stops it from reaching the ones
        // after it.
        InputMultiplexer im = new InputMultiplexer(gameStage, hudStage, InputController.instance);
        Gdx.input.setInputProcessor(im);
        hudStage.show();
    }

    @Override
    public void dispose() {
        // Disposes both stages before unloading game assets. It then detaches the centre actor and
        // clears the input processor, so no further events reach the disposed stages.
        super.dispose();
        gameStage.dispose();
        hudStage.dispose();
        ResourceManager.unloadGameAssets();
        gameStage = null;
        hudStage = null;
        InputController.instance.setCenterActor(null);
        Gdx.input.setInputProcessor(null);
        helperDrawer.dispose();
    }

    @Override
    public void fixedUpdate() {
        // Physics and camera steps freeze while pausedFlag is set by the HUD.
        if(pausedFlag == false) gameStage.fixedUpdate();
    }

    @Override
    public void update(float deltaTime) {
        if(pausedFlag == false) gameStage.act(deltaTime);
        // The HUD acts even while paused so its menu and gamepad navigation keep working.
        hudStage.act(deltaTime);
    }

    private HelperDrawer helperDrawer;
    @Override
    public void draw() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        gameStage.draw();
        hudStage.draw();

        // Uses the world camera's combined matrix, so the helper draws in world units over both
        // stages.
        helperDrawer.draw(gameStage.getCamera().combined);
    }

    @Override
    public void setPause(boolean pause) {
        // Called by the HUD's pause button with the menu's new visibility, and with false by its
        // resume button.
        pausedFlag = pause;
    }

    @Override
    public void resize(int width, int height)
    {
        super.resize(width, height);
        gameStage.resize(width, height);
        hudStage.resize(width, height);
    }

    @Override
    public void ec_levelFinished(int numberOfStartedLevel) {
        delegate.lr_levelFinished(numberOfStartedLevel);
    }

    @Override
    public void ec_gameOver() {
        delegate.lr_gameOver();
    }
}
