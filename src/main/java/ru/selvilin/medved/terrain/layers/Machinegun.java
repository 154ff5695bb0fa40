/*
 * A machine gun lying on the ground that shows an action hint while its target stands within range
 * and tries every tick to give its weapon to the target as a Hero. When the hero accepts it, the
 * gun plays the pickup sound, removes itself, swaps the hint for a delayed follow-up hint and
 * forgets the old one; leaving range removes the hint.
 */
package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.hero.Hero;
import ru.selvilin.medved.hero.Weapon;
import ru.selvilin.medved.hero.WeaponryDescriptor;
import ru.selvilin.medved.terrain.layers.hints.Hint;
import ru.selvilin.medved.terrain.layers.hints.HintsLayer;

public class Machinegun extends Item
{
	private Weapon weapon;
	private Hint hint;
	/**
	 * Vertical offset placing hints one unit above the gun's position.
	 */
	private final float height = 1.f;
	
	/**
	 * Builds a fresh weapon from the machine gun entry of the weaponry descriptor.
	 */
	public Machinegun(Vector2 position, Actor target)
	{
		super(position,target,"gatling");
		WeaponryDescriptor wd = ResourceManager.getWeaponryDescriptor();
		weapon = new Weapon(wd.machinegunDescriptor);
	}
	
	/**
	 * Wraps an existing weapon instance rather than creating a new one, placing it at the given
	 * coordinates.
	 */
	public Machinegun(float posX, float posY, Actor target, Weapon weapon)
	{
		super(posX,posY,target,"gatling");
		this.weapon = weapon;
	}
	
	@Override
	protected void insideItemTick() {
		// Retried every frame while in range; only a true result takes the gun. The hint is already
		// set, since entry runs first.
		if (((Hero)target).pickedWeapon(weapon)) {
			MusicManager.play(MusicManager.SFX.AmmoPickup);
			super.onItemTaken();
			HintsLayer.instance.removeHint(hint);
			// The follow-up hint is shown after a delay of .5.
			HintsLayer.instance.setDelayedHint(getX(),getY()+height,HintsLayer.HintType.ActionP,null,.5f);
			hint = null;
		}
	}

	@Override
	protected void onItemEntered() {
		hint = HintsLayer.instance.setHint(getX(),getY()+height,HintsLayer.HintType.Action,null);
	}

	@Override
	protected void onItemExited() {
		HintsLayer.instance.removeHint(hint);
		hint = null;
	}
}
