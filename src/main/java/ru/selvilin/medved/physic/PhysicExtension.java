/*
 * Fixed-step timing: each update turns wall-clock milliseconds into a count of 0.02-second physics
 * steps for this frame, keeps the remainder for interpolation, and publishes the results in static
 * fields read elsewhere.
 */
package ru.selvilin.medved.physic;

public class PhysicExtension
{
	private float accumulator = 0;
	public final static float STEP = 0.02f; // fixed physics step in seconds

	public static int physicJustUpdated;
	public static int physicLastFrameUpdated;
	
	public static float physicInterpolation;
	
	public static float delta;
	public static long curTime;
	public static int gameTime;

	private boolean resetFlag;
	
	public PhysicExtension()
	{
		delta = 0;
		physicJustUpdated = 0;
		physicLastFrameUpdated = 0;
		curTime = System.currentTimeMillis();
		gameTime = 0;
	}

	public void reset()
	{
		resetFlag = true;
	}

	public void update()
	{
		physicLastFrameUpdated = physicJustUpdated;
		
		long prevTime = curTime;
		curTime = System.currentTimeMillis();
		int frameTicks = (int) (curTime - prevTime);
		gameTime += frameTicks;
		
		if (resetFlag)
		{
			resetFlag = false;
			accumulator = 0;
			physicJustUpdated = 1;
		}
		else
		{
			delta = frameTicks * 0.001f;
			// Frames longer than 0.1 s count as 0.1 s, so at most five steps; after reset the next
			// update reports exactly one step.
			accumulator += Math.min(delta, 0.1f);
			
			physicJustUpdated = 0;
			
			while (accumulator >= STEP) 
			{
				accumulator -= STEP;				
				physicJustUpdated++;
			}
		}
		
		physicInterpolation = accumulator / STEP;
	}

}
