/*
 * A pickup tied to one door, drawn with that door type's key picture. When the hero enters it, it
 * is taken like an item, the key pickup sound plays and its door unlocks.
 */
package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.terrain.DoorDescParser;

public class KeyItem extends Item
{
	private Door door;

	public KeyItem(Vector2 position, Actor target, Door door, DoorDescParser.DoorType type)
	{
		super(position, target, type.keyRegionName);
		this.door = door;
	}

	@Override
	protected void onItemEntered() {
		super.onItemTaken();
		MusicManager.play(MusicManager.SFX.KeyPickup);
		door.unlock();
	}
}
