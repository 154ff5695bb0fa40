/*
 * Owns the box2dLights handler and the lights of one level: it builds a sensor body per light
 * description, fills static pools of point and cone lights for the triggers, and steps and draws
 * the lights each frame. Lights can be switched on or off at runtime through the settings
 * observer, which runs initialize or free; update, render and resize do nothing while lights are
 * off. The handler is static and outlives each controller, rebound to every new world, until
 * staticDispose.
 */
package ru.selvilin.medved.lights;

import box2dLight.RayHandler;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.hud.StatusPanel;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.settings.SettingsController;
import ru.selvilin.medved.settings.SettingsObservable;
import ru.selvilin.medved.terrain.LightDesc;

public class LightController extends Actor implements PhysicUtils.Resizable, Disposable,
		SettingsObservable.SettingsObserver, LightTrigger.LightTriggerDelegate
{
	public enum LightShadow
	{
		Off,
		Static,
		Dynamic
	};

	/**
	 * Shared by every controller; the constructor rebinds it to its world rather than making a new
	 * one.
	 */
	private static RayHandler rayHandler = null;
	private OrthographicCamera camera;

	public static Pool<ZimPointLight> lightPointPool;

	public static Pool<ZimConeLight> lightConePool;

	private World world;

	private Array<LightDesc> lights;
	private Array<LightTrigger> triggers;
	private Array<LightTrigger> activeTriggers;

	private boolean lightsOn = false;

	public LightController(World world, OrthographicCamera camera, Array<LightDesc> lights, Color ambientColor)
	{
		SettingsController.addObserver(this);
		this.lights = lights;
		this.world = world;
		this.camera = camera;

		if (rayHandler == null)
		{
			rayHandler = new RayHandler(world);
		} else
		{
			rayHandler.setWorld(world);
		}
		rayHandler.setAmbientLight(ambientColor);

		RayHandler.useDiffuseLight(true);

		if (SettingsController.isLightsEnabled())
		{
			initialize();
		}
	}

	@Override
	public void settingsChanged()
	{
		// Turning lights on also resizes the new light map to the current screen.
		if (!lightsOn && SettingsController.isLightsEnabled())
		{
			initialize();
			resize(MainClass.screenWidth, MainClass.screenHeight);
		} else if (lightsOn && !SettingsController.isLightsEnabled())
		{
			free();
		}
	}

	private void initialize()
	{
		lightsOn = true;
		triggers = new Array<LightTrigger>();
		activeTriggers = new Array<LightTrigger>(false, 16);
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;

		CircleShape shape = new CircleShape();
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.isSensor = true;
		// Trigger category with a hero-only mask, so the sensors report the hero and nothing else.
		fixtureDef.filter.categoryBits = PhysicUtils.TRIGGER_MASK;
		fixtureDef.filter.maskBits = PhysicUtils.HERO_MASK;

		// Every pooled light is built with the largest ray count of any description, at least 4,
		// so any light from a pool can serve any trigger.
		int maxRaysAmount = 4;

		for (LightDesc light : lights)
		{
			maxRaysAmount = Math.max(maxRaysAmount, light.raysAmount);
			if (light.coneParams == null)
				triggers.add(new LightPointTrigger(world, shape, bodyDef, fixtureDef, light, this));
			else
				triggers.add(new LightConeTrigger(world, shape, bodyDef, fixtureDef, light, this));
		}
		// The triggers have already created their fixtures from this shape in their constructors,
		// and Box2D copies the shape, so it can be released here.
		shape.dispose();
		
		final int raysPerLight = maxRaysAmount;

		lightPointPool = new Pool<ZimPointLight>()
		{
			@Override
			protected ZimPointLight newObject()
			{
				return new ZimPointLight(rayHandler, raysPerLight);
			}
		};
		// Pre-fills ten point lights and five cone lights so the first activations take existing
		// lights instead of building new ones.
		for (int i = 0; i < 10; i++)
		{
			ZimPointLight light = new ZimPointLight(rayHandler, maxRaysAmount);
			lightPointPool.free(light);
		}

		lightConePool = new Pool<ZimConeLight>()
		{
			@Override
			protected ZimConeLight newObject()
			{
				return new ZimConeLight(rayHandler, raysPerLight);
			}
		};
		for (int i = 0; i < 5; i++)
		{
			ZimConeLight light = new ZimConeLight(rayHandler, maxRaysAmount);
			lightConePool.free(light);
		}

	}

	@Override
	public void resize(int width, int height)
	{
		if (lightsOn)
		{
			// light map is a quarter of the screen size
			final int oldWidth = rayHandler.getLightMapBuffer().getWidth();
			final int oldHeight = rayHandler.getLightMapBuffer().getHeight();
			// For example a 1920 by 1080 screen needs a 480 by 270 map; the buffer is rebuilt only
			// when its size differs from that.
			if (oldWidth != width / 4 || oldHeight != height / 4)
			{
				rayHandler.resizeFBO((int) (width / 4f), (int) (height / 4f));
			}
		}
	}

	public void update(float delta)
	{
		if (lightsOn)
		{
			// Rays are recast only if physics stepped in the previous frame, since bodies have not
			// moved otherwise.
			if (PhysicExtension.physicLastFrameUpdated != 0)
				rayHandler.update();
			
			// Walks backwards because the array is unordered: removeIndex moves the last element
			// into the gap, and that element has already been visited.
			for (int i = activeTriggers.size - 1; i >= 0; i--)
			{
				if (activeTriggers.get(i).update(delta))
				{
					activeTriggers.removeIndex(i);
					StatusPanel.setLightsAmount(activeTriggers.size);
				}

			}
		}
	}

	public void render()
	{
		if (lightsOn)
		{
			rayHandler.setCombinedMatrix(camera);
			rayHandler.render();
		}
	}

	private void free()
	{
		lightsOn = false;
		// Borrowed lights are still on in the handler; the pools below only know the free ones.
		rayHandler.removeAll();
		if (lightPointPool != null)
		{
			lightPointPool.clear();
			lightPointPool = null;
		}
		if (lightConePool != null)
		{
			lightConePool.clear();
			lightConePool = null;
		}

		if (triggers != null)
		{
			for (LightTrigger lightTrigger : triggers)
			{
				lightTrigger.dispose();
			}
			triggers.clear();
		}
		if (activeTriggers != null)
			activeTriggers.clear();
		
		triggers = null;
		activeTriggers = null;
	}

	@Override
	public void triggerActivated(LightTrigger trigger)
	{
		// Called by a trigger when its sensor first reports a contact while dark; the status panel
		// shows the count of lit triggers.
		activeTriggers.add(trigger);
		StatusPanel.setLightsAmount(activeTriggers.size);
	}

	@Override
	public void dispose()
	{
		StatusPanel.setLightsAmount(0);
		rayHandler.removeAll();
		camera = null;
		world = null;
		lights.clear();
		lights = null;
		SettingsController.removeObserver(this);
		
		free();
	}
	
	/**
	 * Disposes the shared handler; the next constructor then creates a fresh one.
	 */
	public static void staticDispose()
	{
		if (rayHandler != null)
			rayHandler.dispose();
		
		rayHandler = null;
	}
}
