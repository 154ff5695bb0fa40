/*
 * Gives a LightTrigger a point light. When the trigger asks for its light, it takes a
 * ZimPointLight from LightController's shared pool and hands its blink state to setUpLight. On
 * release, putAwayLight gets that blink state back and the light goes back to the same pool.
 */
package ru.selvilin.medved.lights;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import ru.selvilin.medved.terrain.LightDesc;

/**
 * Borrows a point light from LightController's pool.
 */
public class LightPointTrigger extends LightTrigger
{
	public LightPointTrigger(World world, CircleShape shape, BodyDef bodyDef, FixtureDef fixtureDef, LightDesc lightDesc,
			LightTriggerDelegate delegate)
	{
		super(world, shape, bodyDef, fixtureDef, lightDesc, delegate);
	}

	@Override
	protected void createLightFromPool(Fixture fixture)
	{
		ZimPointLight pointLight = LightController.lightPointPool.obtain();
		light = pointLight;
		setUpLight(pointLight.blinkWrapper);
	}

	@Override
	protected void sendToPool()
	{
		// The cast relies on light having been filled from the point pool in createLightFromPool.
		ZimPointLight pointLight = (ZimPointLight) light;
		putAwayLight(pointLight.blinkWrapper);
		LightController.lightPointPool.free(pointLight);
	}
}
