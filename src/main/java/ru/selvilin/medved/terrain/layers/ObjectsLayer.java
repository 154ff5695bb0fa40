/*
 * A spatial grid of scene2d groups holding doors, keys and pickups, each placed in the 5 by 5
 * world-unit cell containing its position. The constructor builds every cell, then fills them from
 * door and item descriptions; update picks the cells overlapping the view plus a margin and acts
 * only those, and draw renders the same range, so update must run before draw. The static instance
 * points at the latest layer until dispose clears it.
 */
package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.terrain.DoorDescParser;
import ru.selvilin.medved.terrain.ItemsParser;

public class ObjectsLayer extends Actor implements Disposable
{
	private final int size = 5;
	private Group[][] regions;
	private int startIndexX;
	private int endIndexX;
	private int startIndexY;
	private int endIndexY;
	private final float bandWidth = 1.f;
	private int layersAmountXmunus1;
	private int layersAmountYmunus1;

	public static ObjectsLayer instance;

	// INSTANCE

	public ObjectsLayer (int terrainWidth, int terrainHeight, Actor target,
						 Array<DoorDescParser.DoorDesc> doors, Array<ItemsParser.ItemDesc> items) {
		instance = this;
		// One extra cell per axis covers the remainder; a terrain 23 wide gives 23/5 + 1 = 5
		// columns spanning 0..25.
		int layersAmountX = (terrainWidth / size) + 1;
		int layersAmountY = (terrainHeight / size) + 1;
		// define regions size and create all regions at once
		regions = new Group[layersAmountX][layersAmountY];
		for (int i = 0; i < layersAmountX; i++) {
			for (int j = 0; j < layersAmountY; j++) {
				regions[i][j] = new Group();
				// With transform off, children draw straight at their own world coordinates and
				// the group adds no offset.
				regions[i][j].setTransform(false);
			}
		}

		layersAmountXmunus1 = layersAmountX - 1;
		layersAmountYmunus1 = layersAmountY - 1;

		// add key and doors
		Door.initStatics();
		for (DoorDescParser.DoorDesc door : doors) {
			int layerDoorIndexX = door.xPos / size;
			int layerDoorIndexY = door.yPos / size;
			Door doorObject = new Door(door.xPos ,door.yPos ,door.horizontal ,door.type);
			regions[layerDoorIndexX][layerDoorIndexY].addActor(doorObject);
			// The key may lie in a different cell from its door, so its own cell is computed from
			// its position.
			Vector2 keyPosition = door.keyDesc.position;
			int layerKeyIndexX = (int)(keyPosition.x / size);
			int layerKeyIndexY = (int)(keyPosition.y / size);
			KeyItem key = new KeyItem(keyPosition,target,doorObject,door.type);
			regions[layerKeyIndexX][layerKeyIndexY].addActor(key);
		}
		Door.disposeStatics();

		// add items
		for (ItemsParser.ItemDesc item : items) {
			int layerIndexX = (int)(item.position.x / size);
			int layerIndexY = (int)(item.position.y / size);
			Actor actorToAdd = null;
			switch (item.type) {
				case Ammo:
					// Each ammo spot gets pistol or SMG ammo with even odds, chosen anew each time
					// a layer is built.
					Ammo.AmmoType type = MathUtils.randomBoolean() ? Ammo.AmmoType.SMG : Ammo.AmmoType.Pistol;
					actorToAdd = new Ammo(item.position,target,type);
					break;
				case Medkit:
					actorToAdd = new Medkit(item.position,target);
					break;
				case MachineGun:
					actorToAdd = new Machinegun(item.position,target);
					break;
				default:
					break;
			}
			regions[layerIndexX][layerIndexY].addActor(actorToAdd);
		}
	}
	
	public void update (float delta, float leftBorder, float rightBorder, float bottomBorder, float topBorder)
	{
		// Cell range widened by bandWidth and clamped to the grid; with left 12.4 and right 20 in
		// a 5-column grid, start is (int)(11.4/5) = 2 and end is min(4, (int)(21/5) = 4) = 4.
		startIndexX = (int)Math.max(0, (leftBorder-bandWidth)/size);
		endIndexX = Math.min(layersAmountXmunus1,(int)((rightBorder+bandWidth)/size));
		startIndexY = (int)Math.max(0, (bottomBorder-bandWidth)/size);
		endIndexY = Math.min(layersAmountYmunus1,(int)((topBorder+bandWidth)/size));

		for (int i = startIndexX; i <= endIndexX; i++) {
			for (int j = startIndexY; j <= endIndexY; j++) {
				regions[i][j].act(delta);
			}
		}
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		// Uses the indices from the most recent update, so cells drawn are exactly those that last
		// acted.
		for (int i = startIndexX; i <= endIndexX; i++) {
			for (int j = startIndexY; j <= endIndexY; j++) {
				regions[i][j].draw(batch, parentAlpha);
			}
		}
	}

	public void addItem (Actor item) {
		// Cells are picked from the actor's current position at the time of adding, and an actor
		// is not moved to another cell if it later moves.
		int layerIndexX = (int) (item.getX() / size);
		int layerIndexY = (int) (item.getY() / size);
		regions[layerIndexX][layerIndexY].addActor(item);
	}

	@Override
	public void dispose() {
		regions = null;
		instance = null;
	}
}
