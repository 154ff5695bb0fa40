/*
 * Base for a light that switches on when the hero enters a sensor circle around it and fades out
 * after leaving. The contact listener calls onContact and onBreakContact through the fixture's
 * user data; the first contact borrows a light through the subclass and registers with the
 * delegate, whose update loop then drives the fade until update returns true and sendToPool hands
 * the light back. Subclasses supply the pool calls and use setUpLight and putAwayLight.
 */
package ru.selvilin.medved.lights;

import box2dLight.PositionalLight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.terrain.LightDesc;

public abstract class LightTrigger implements PhysicUtils.Contactable, Disposable
{
	public interface LightTriggerDelegate
	{
		/**
		 * Вызывается когда триггер вызван
		 */
		void triggerActivated(LightTrigger trigger);
	}

	protected PositionalLight light;
	protected int loopDuration;
	protected LightDesc lightDesc;

	private Body body;
	private LightSmoother lightSmoother;
	private LightTriggerDelegate delegate;

	/**
	 * Fade factor from 0 to 1 moving at one unit per second, so a full fade takes one second;
	 * changed tells the caller whether the colour needs resetting.
	 */
	private static class LightSmoother
	{
		public float factor = 0f;
		public boolean changed = true;

		private boolean growth = false;
		private static final float growthVelocity = 1f;

		public void update(float delta)
		{
			if (growth && factor < 1f)
			{
				factor = Math.min(factor + delta * growthVelocity, 1f);
				changed = true;
			} else if (!growth && factor > 0f)
			{
				factor = Math.max(factor - delta * growthVelocity, 0f);
				changed = true;
			} else changed = false;
		}

		public void grow(boolean grow)
		{
			growth = grow;
		}
	}

	private static Color cachedColor = new Color();

	public LightTrigger(World world, CircleShape shape, BodyDef bodyDef, FixtureDef fixtureDef, LightDesc lightDesc,
			LightTriggerDelegate delegate)
	{
		this.delegate = delegate;
		this.lightDesc = lightDesc;
		loopDuration = 0;
		lightSmoother = new LightSmoother();
		
		// loopDuration becomes the sum of all blink intervals, one full blink cycle.
		if (lightDesc.blinkIntervals != null)
		{
			for (int i : lightDesc.blinkIntervals)
			{
				loopDuration += i;
			}
		}

		shape.setRadius(Math.max(lightDesc.radius + SuperClass.lightBorderDist, SuperClass.lightCenterDist));
		bodyDef.position.set(lightDesc.position);
		body = world.createBody(bodyDef);
		Fixture fixture = body.createFixture(fixtureDef);
		// The contact listener finds this trigger through the fixture's user data.
		fixture.setUserData(this);
	}

	protected abstract void createLightFromPool(Fixture fixture);

	@Override
	public void onContact(Fixture fix1, Fixture fix2)
	{
		lightSmoother.grow(true);
		// A positive factor means the light is still borrowed and fading out, so reversing the
		// fade is enough and no second light is taken.
		if (lightSmoother.factor > 0f)
			return;

		createLightFromPool(fix1);
		delegate.triggerActivated(this);

		lightSmoother.grow(true);

		// Dynamic shadows come from walls, enemies and the hero; Static from walls only with a
		// static light; Off also uses the wall mask but with xray, so rays pass through.
		switch (lightDesc.shadowType)
		{
		case Dynamic:
			light.setXray(false);
			light.setStaticLight(false);
			light.setContactFilter(PhysicUtils.LIGHT_MASK, (short) -1, PhysicUtils.DYNAMIC_BLOCK_LIGHT_MASK);
			break;
		case Off:
			light.setStaticLight(true);
			light.setContactFilter(PhysicUtils.LIGHT_MASK, (short) -1, PhysicUtils.STATIC_BLOCK_LIGHT_MASK);
			light.setXray(true);
			break;
		case Static:
			light.setXray(false);
			light.setStaticLight(true);
			light.setContactFilter(PhysicUtils.LIGHT_MASK, (short) -1, PhysicUtils.STATIC_BLOCK_LIGHT_MASK);
			break;
		}
	}

	/**
	 * @return <b>TRUE</b> - когда запросто удалить из пула, <b>FALSE</b> - ещё горит (не удалаять)
	 */
	public boolean update(float delta)
	{
		// Expects a borrowed light, which holds while the controller keeps this trigger in its
		// active list.
		lightSmoother.update(delta);
		if (lightSmoother.changed)
		{
			// The description colour is scaled by the factor in every channel, alpha included:
			// factor 0.5 turns (1, 0.8, 0.4, 1) into (0.5, 0.4, 0.2, 0.5).
			cachedColor.set(lightDesc.color).mul(lightSmoother.factor);
			light.setColor(cachedColor);
		}
		// The light goes back to the pool once faded out, not while it fades in. Returning true
		// makes the controller drop this trigger from its active list.
		if (lightSmoother.factor <= 0f && !lightSmoother.growth)
		{
			sendToPool();
			return true;
		}
		return false;
	}

	@Override
	public void onBreakContact(Fixture fix1, Fixture fix2)
	{
		lightSmoother.grow(false);
	}

	protected abstract void sendToPool();

	/**
	 * Sets the borrowed light from the description, dark until the fade brings its colour in, and
	 * switches it on.
	 */
	protected void setUpLight(BlinkWrapper blinkWrapper)
	{
		light.setPosition(lightDesc.position);
		light.setDistance(lightDesc.radius);
		light.setColor(0f, 0f, 0f, 0f);
		blinkWrapper.setDependantTile(lightDesc.tile);
		if (lightDesc.blinkIntervals != null)
			blinkWrapper.setBlinkIntervals(lightDesc.blinkIntervals, loopDuration);
		light.setActive(true);
	}

	protected void putAwayLight(BlinkWrapper blinkWrapper)
	{
		light.setActive(false);
		blinkWrapper.reset();
	}

	@Override
	public void dispose()
	{
		body.setUserData(true);
	}
}
