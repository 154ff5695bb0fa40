/*
 * Muzzle flash sprite that stays hidden until flash() shows it at a random scale, shrinks it to
 * zero over 0.05 seconds and then hides it again. The static init() has to fill the appearance
 * regions before any Muzzle is constructed.
 */
package ru.selvilin.medved.hero;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class Muzzle extends Actor {
	private TextureRegion region;
	private Action flashAction;
	private float halfHeight;
	
	public enum MuzzleAppearance {
		Main,
		Red;
		private TextureRegion region;
	}
	
	public static void init() {
		TextureAtlas shootingAtlas = ResourceManager.getShootingAtlas();
		MuzzleAppearance.Main.region = shootingAtlas.findRegion("muzzle");
		MuzzleAppearance.Red.region = shootingAtlas.findRegion("sec_muzzle");
	}
	
	public Muzzle(MuzzleAppearance appearance) {
		setVisible(false);
		region = appearance.region;
		setBounds(0, 0, region.getRegionWidth() * GameStage.SCREEN_TO_WORLD, region.getRegionHeight() * GameStage.SCREEN_TO_WORLD);
		// The origin sits at the left edge and mid-height, so rotation pivots at the barrel end.
		// draw subtracts halfHeight so that getY marks the sprite's vertical centre.
		halfHeight = region.getRegionHeight() * GameStage.SCREEN_TO_WORLD * 0.5f;
		setOrigin(0, halfHeight);
		ScaleToAction scaleToAction = new ScaleToAction();
		scaleToAction.setScale(0);
		scaleToAction.setDuration(0.05f);
		RunnableAction run = new RunnableAction();
		run.setRunnable(new Runnable() {
			@Override
			public void run() {
				setVisible(false);
			}
		});
		// Built once and reused for every flash.
		flashAction = new SequenceAction(scaleToAction, run);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (isVisible() == false) return;
		batch.draw(region,
				getX(),
				getY() - halfHeight,
				getOriginX(), getOriginY(),
				getWidth(), getHeight(),
				getScaleX(), getScaleY(),
				getRotation()
		);
	}
	
	public void flash() {
		// Removes a flash still in progress so the same action can be restarted and added again;
		// restart resets its elapsed time.
		clearActions();
		// Random x scale 0.6 to 1 and y scale 0.8 to 1 make consecutive flashes look different.
		setScale(MathUtils.random(0.6f, 1f), MathUtils.random(0.8f, 1f));
		setVisible(true);
		flashAction.restart();
		addAction(flashAction);
	}
	
	public static void dispose() {
		MuzzleAppearance.Main.region = null;
		MuzzleAppearance.Red.region = null;
	}
}
