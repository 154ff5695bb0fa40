/*
 * Gives a LightTrigger a cone light. When the trigger asks for its light, it takes a ZimConeLight
 * from LightController's shared pool, aims it and opens its cone as the map description says, then
 * hands the light's blink state to setUpLight. On release, putAwayLight gets that blink state back
 * and the light returns to the same pool.
 */
package ru.selvilin.medved.lights;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import ru.selvilin.medved.terrain.LightDesc;

/**
 * Borrows a cone light from LightController's pool and aims it as the map says.
 */
public class LightConeTrigger extends LightTrigger
{
	public LightConeTrigger(World world, CircleShape shape, BodyDef bodyDef, FixtureDef fixtureDef, LightDesc lightDesc,
			LightTriggerDelegate delegate)
	{
		super(world, shape, bodyDef, fixtureDef, lightDesc, delegate);
	}

	@Override
	protected void createLightFromPool(Fixture fixture)
	{
		ZimConeLight coneLight = LightController.lightConePool.obtain();
		// A pooled light keeps the direction and angle of its last user, so both are set again on
		// every obtain.
		coneLight.setDirection(lightDesc.coneParams.direction);
		coneLight.setConeDegree(lightDesc.coneParams.coneAngle);
		light = coneLight;
		setUpLight(coneLight.blinkWrapper);
	}

	@Override
	protected void sendToPool()
	{
		// The cast relies on light having been filled from the cone pool in createLightFromPool.
		ZimConeLight coneLight = (ZimConeLight) light;
		putAwayLight(coneLight.blinkWrapper);
		LightController.lightConePool.free(coneLight);
	}
}
