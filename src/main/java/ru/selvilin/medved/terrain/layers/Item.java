/*
 * A drawable pickup that watches its distance to one target actor every act and reports entry into
 * range, each tick while inside, and exit, through overridable hooks. The flag makes entry and
 * exit fire once per crossing rather than every frame, and onItemTaken lets subclasses remove the
 * item from its parent.
 */
package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public abstract class Item extends Actor
{
	// INSTANCE

	private TextureRegion region;
	protected Actor target;
	
	/**
	 * Range compared against ZimUtils.actorDistance; a result of 0.8 or less counts as inside.
	 */
	private static final float takeSquareDistance = 0.8f;
	
	public Item(Vector2 position, Actor target, String regionName)
	{
		this(position.x,position.y, target, regionName);
	}
	public Item(float posX, float posY, Actor target, String regionName)
	{
		this.target = target;
		region = ResourceManager.getItemsAtlas().findRegion(regionName);
		// Width and height come from the region's pixel size scaled by GameStage.SCREEN_TO_WORLD,
		// so the drawn size matches the atlas art.
		setBounds(posX,posY,region.getRegionWidth()*GameStage.SCREEN_TO_WORLD,region.getRegionHeight()*GameStage.SCREEN_TO_WORLD);
	}
	
	private boolean insideItemFlag = false;
	@Override
	public void act(float delta) {
		float targetDistance = ZimUtils.actorDistance(target,this);
		if (targetDistance <= takeSquareDistance) {
			// Entered first, so a tick that takes the item finds what the entry set up.
			if (!insideItemFlag) {
				insideItemFlag = true;
				onItemEntered();
			}
			insideItemTick();
		}
		else {
			if (insideItemFlag) {
				insideItemFlag = false;
				onItemExited();
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.draw(region,getX(),getY(),getWidth(),getHeight());
	}
	
	/**
	 * Removing the actor from its group stops both its acting and drawing.
	 */
	protected void onItemTaken() {
		remove();
	}

	protected void insideItemTick() {}
	protected void onItemEntered() {}
	protected void onItemExited() {}
}
