package ru.selvilin.medved.lights;

import box2dLight.PointLight;
import box2dLight.RayHandler;

/**
 * A pooled PointLight, off until a trigger takes it, hidden while its blink says so.
 */
public class ZimPointLight extends PointLight
{
	public final BlinkWrapper blinkWrapper = new BlinkWrapper();

	public ZimPointLight(RayHandler rayHandler, int rays)
	{
		super(rayHandler, rays);
		setActive(false);
	}

	@Override
	protected boolean cull()
	{
		culled = blinkWrapper.calcBlinkCulling(super.cull());
		return culled;
	}
}
