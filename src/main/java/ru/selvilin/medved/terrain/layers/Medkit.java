package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.hero.Hero;

public class Medkit extends Item
{
	public Medkit(Vector2 position, Actor target)
	{
		super(position, target, "medkit");
	}

	@Override
	protected void insideItemTick() {
		// Retried every frame in range, so a hero hurt while standing on it still takes it.
		if (((Hero)target).pickedMedkit()) {
			MusicManager.play(MusicManager.SFX.AmmoPickup);
			super.onItemTaken();
		}
	}
}
