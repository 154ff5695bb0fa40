package ru.selvilin.medved.lights;

import box2dLight.ConeLight;
import box2dLight.RayHandler;

/**
 * A pooled ConeLight, off until a trigger takes it, hidden while its blink says so.
 */
public class ZimConeLight extends ConeLight
{
	public final BlinkWrapper blinkWrapper = new BlinkWrapper();

	public ZimConeLight(RayHandler rayHandler, int rays)
	{
		super(rayHandler, rays, null, 15f, 0f, 0f, 0f, 45f);
		setActive(false);
	}

	@Override
	protected boolean cull()
	{
		culled = blinkWrapper.calcBlinkCulling(super.cull());
		return culled;
	}
}
