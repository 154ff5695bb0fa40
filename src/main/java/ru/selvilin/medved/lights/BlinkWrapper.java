/*
 * Decides whether a light is hidden this frame, either by the parity of an animated tile's frame
 * or by walking a repeating interval table against the game clock. Owners fill it through the
 * setters and clear it with reset before reuse.
 */
package ru.selvilin.medved.lights;

import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;

import ru.selvilin.medved.physic.PhysicExtension;

public class BlinkWrapper
{
	private int loopDuration;

    private int[] blinkIntervals;
    
    private AnimatedTiledMapTile dependantTile;

    public void reset()
    {
    	blinkIntervals = null;
    	dependantTile = null;
    }
    
	public void setDependantTile(AnimatedTiledMapTile tile)
	{
		dependantTile = tile;
	}
	
    public void setBlinkIntervals(int[] intervals, int loopDuration)
    {
    	this.loopDuration = loopDuration;
        blinkIntervals = intervals;
    }
    
    public boolean calcBlinkCulling(boolean cull)
    {
        if (cull)return true;

        // Odd tile frames hide the light; a blink table below overrides this result.
        if (dependantTile != null)cull = (dependantTile.getCurrentFrameIndex() & 1) != 0;
        
        if (blinkIntervals != null)
        {
            // loopDuration must be above zero. Intervals alternate hidden then lit: with {200,
            // 100} and loop 300, time 1480 gives 280, which passes 200 and leaves 80, so index 1
            // is reached and the light shows.
            int currentTime = PhysicExtension.gameTime % loopDuration;
            for (int i = 0; i < blinkIntervals.length; i++)
            {
                int animationInterval = blinkIntervals[i];
                if (currentTime <= animationInterval)
                {
                	cull = (i & 1) == 0;
                	return cull;
                }
                currentTime -= animationInterval;
            }
            throw new RuntimeException("this should never happen");
        }
        
        return cull;
    } 

}
