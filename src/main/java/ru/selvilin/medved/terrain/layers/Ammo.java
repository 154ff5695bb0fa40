/*
 * A pickup that, once the target comes within range, removes itself, plays the ammo pickup sound
 * and hands its ammo type to the target, which is cast to Hero and so must be one.
 */
package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.hero.Hero;

public class Ammo extends Item
{
	// CLASS

	public static enum AmmoType
	{
		/**
		 * Each constant pairs an items-atlas region name, used to draw the pickup, with an amount
		 * of ammo.
		 */
		Pistol	("ammo_pistol",	8)
		,SMG	("ammo_smg",	30)
		;

		private final String regionName;
		public final int amount;

		private AmmoType(String regionName, int amount)
		{
			this.regionName = regionName;
			this.amount = amount;
		}
	}

	// INSTANCE

	private AmmoType type;

	public Ammo(Vector2 position, Actor target, AmmoType type)
	{
		super(position,target,type.regionName);
		this.type = type;
	}

	@Override
	protected void onItemEntered() {
		super.onItemTaken();
		MusicManager.play(MusicManager.SFX.AmmoPickup);
		((Hero)target).pickedAmmo(type);
	}
}
