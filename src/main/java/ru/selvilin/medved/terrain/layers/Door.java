/*
 * A two-leaf door placed in a Box2D world: a static box body blocks walls-category movers while a
 * larger circular sensor notices the hero's category. Contact with the sensor shows a door hint
 * while the door is locked, or starts the opening animation once unlock has been called. Opening
 * is driven by a helper actor whose x slides from 0 to 1, which act turns into leaf offsets until
 * the animation ends and the door removes itself from its parent. The shared static shapes and
 * definitions must be set up by initStatics before any door is built and released by
 * disposeStatics afterwards.
 */
package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.terrain.DoorDescParser;
import ru.selvilin.medved.terrain.layers.hints.Hint;
import ru.selvilin.medved.terrain.layers.hints.HintsLayer;

public class Door extends Actor implements PhysicUtils.Contactable
{
	private TextureRegion region0;
	private TextureRegion region1;

	// internal generated, used in 'draw'
	private Vector2 leaf0Position;
	private Vector2 leaf1Position;
	private Vector2 leaf0StartPosition;
	private Vector2 leaf1StartPosition;
	private Vector2 leaf0Size;
	private Vector2 leaf1Size;

	private Body gatesBody;
	private Body triggerBody;

	private Actor moveActor;

	private boolean horizontal;
	private int time;

	/**
	 * Shared by every door: each constructor resizes the box and moves both body defs before
	 * creating its bodies, so doors must be built one at a time between initStatics and
	 * disposeStatics.
	 */
	private static PolygonShape doorGatesShape;
	private static CircleShape doorTriggerShape;
	private static BodyDef doorGatesBodyDef;
	private static BodyDef doorTriggerBodyDef;
	private static FixtureDef doorGatesFixtureDef;
	private static FixtureDef doorTriggerFixtureDef;

	/**
	 * The gates collide like a wall; the trigger is a sensor of radius 2, so it reports overlap
	 * without pushing the hero.
	 */
	public static void initStatics() {
		doorGatesShape = new PolygonShape();
		doorGatesFixtureDef = new FixtureDef();
		doorGatesFixtureDef.shape = doorGatesShape;
		doorGatesFixtureDef.filter.categoryBits = PhysicUtils.WALL_MASK;
		doorGatesFixtureDef.filter.maskBits = PhysicUtils.BLOCK_WALL_MASK;
		doorGatesBodyDef = new BodyDef();
		doorGatesBodyDef.type = BodyDef.BodyType.StaticBody;

		doorTriggerShape = new CircleShape();
		doorTriggerShape.setRadius(2.f);
		doorTriggerFixtureDef = new FixtureDef();
		doorTriggerFixtureDef.shape = doorTriggerShape;
		doorTriggerFixtureDef.isSensor = true;
		doorTriggerFixtureDef.filter.categoryBits = PhysicUtils.TRIGGER_MASK;
		// The trigger only reports fixtures in the hero's category.
		doorTriggerFixtureDef.filter.maskBits = PhysicUtils.HERO_MASK;
		doorTriggerBodyDef = new BodyDef();
		doorTriggerBodyDef.type = BodyDef.BodyType.StaticBody;
	}

	/**
	 * Safe once all doors exist because Box2D copies a shape into each fixture it creates, so the
	 * fixtures keep their own geometry.
	 */
	public static void disposeStatics() {
		doorGatesShape.dispose();
		doorGatesShape = null;
		doorGatesBodyDef = null;
		doorGatesFixtureDef = null;
		doorTriggerShape.dispose();
		doorTriggerShape = null;
		doorTriggerBodyDef = null;
		doorTriggerFixtureDef = null;
	}

	// INSTANCE

	private Hint hint;
	private DoorDescParser.DoorType type;
	private boolean locked = true;

	/**
	 * x and y are the door's tile corner; the bodies, the actor position used for hints, and the
	 * leaf start positions are all derived from them.
	 */
	public Door(int x, int y, boolean horizontal, DoorDescParser.DoorType type)
	{
		this.type = type;
		this.horizontal = horizontal;
		moveActor = new Actor();
		if (horizontal) {
			// Half-extents 1 by .5 make a 2 by 1 box; for a door at (4,7) it is centred at (5,7.5)
			// and spans x 4..6, y 7..8.
			doorGatesShape.setAsBox(1.f,.5f);
			doorGatesBodyDef.position.set(x+1.f,y+.5f);
			doorTriggerBodyDef.position.set(x+1.f,y+.5f);
			setPosition(x+1.f,y+.5f);
			region0 = ResourceManager.getItemsAtlas().findRegion(type.doorRegionName);
			// The second leaf is the same image mirrored sideways, so the pair meets in the
			// middle.
			region1 = new TextureRegion(region0);
			region1.flip(true,false);
			leaf0StartPosition = new Vector2(x,y);
			leaf1StartPosition = new Vector2(x+1.f,y);
			leaf0Size = new Vector2(region0.getRegionWidth()*GameStage.SCREEN_TO_WORLD, region0.getRegionHeight()*GameStage.SCREEN_TO_WORLD);
			leaf1Size = leaf0Size.cpy();
		}
		else {
			// A .6 by 2.4 box centred at (x+.5, y+.45); both leaves start at the tile corner and
			// use separate top and bottom images.
			doorGatesShape.setAsBox(.3f,1.2f);
			doorGatesBodyDef.position.set(x+.5f,y+.45f);
			doorTriggerBodyDef.position.set(x+.5f,y+.45f);
			setPosition(x+.5f,y+1.f);
			region0 = ResourceManager.getItemsAtlas().findRegion(type.doorRegionName+"Top");
			region1 = ResourceManager.getItemsAtlas().findRegion(type.doorRegionName+"Bottom");
			leaf0StartPosition = new Vector2(x,y);
			leaf1StartPosition = new Vector2(x,y);
			leaf0Size = new Vector2(region0.getRegionWidth()*GameStage.SCREEN_TO_WORLD, region0.getRegionHeight()*GameStage.SCREEN_TO_WORLD);
			leaf1Size = new Vector2(region1.getRegionWidth()*GameStage.SCREEN_TO_WORLD, region1.getRegionHeight()*GameStage.SCREEN_TO_WORLD);
		}
		leaf0Position = leaf0StartPosition.cpy();
		leaf1Position = leaf1StartPosition.cpy();
		gatesBody = GameStage.world.createBody(doorGatesBodyDef);
		gatesBody.createFixture(doorGatesFixtureDef);
		triggerBody = GameStage.world.createBody(doorTriggerBodyDef);
		// The door itself is stored on the trigger fixture so contact handling can find it and
		// call onContact and onBreakContact.
		Fixture fixture = triggerBody.createFixture(doorTriggerFixtureDef);
		fixture.setUserData(this);
	}

	@Override
	public void act(float delta) {
		// The frame delta passed in is ignored; elapsed game time since the last act is scaled by
		// .001 and fed to the helper action instead.
		delta = (PhysicExtension.gameTime - time) * .001f;
		time = PhysicExtension.gameTime;
		moveActor.act(delta);
		// The helper's x runs 0 to 1 over 2.3 seconds, so at 1 a horizontal door has each leaf
		// slid a full unit apart, and a vertical one has its top leaf raised and bottom lowered by
		// a unit.
		float factor = moveActor.getX();
		if (factor > 0) {
			if (horizontal) {
				leaf0Position.set(leaf0StartPosition.x - factor,leaf0StartPosition.y);
				leaf1Position.set(leaf1StartPosition.x + factor,leaf1StartPosition.y);
			}
			else {
				leaf0Position.set(leaf0StartPosition.x,leaf0StartPosition.y + factor);
				leaf1Position.set(leaf1StartPosition.x,leaf1StartPosition.y - factor);
			}
			// Only after movement has begun and the action has finished does the door leave its
			// parent, so a closed door with an empty action list stays.
			if (moveActor.getActions().size == 0) remove();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.draw(region0,leaf0Position.x,leaf0Position.y,leaf0Size.x,leaf0Size.y);
		batch.draw(region1,leaf1Position.x,leaf1Position.y,leaf1Size.x,leaf1Size.y);
	}

	private void open() {
		MusicManager.play(MusicManager.SFX.DoorOpen);
		// pow5 easing starts slowly, speeds up mid-way and settles at x = 1.
		MoveToAction action = Actions.moveTo(1.f,0.f,2.3f);
		// Resetting the clock here stops the first act after opening from feeding the action all
		// time since the door was built.
		time = PhysicExtension.gameTime;
		action.setInterpolation(Interpolation.pow5);
		moveActor.addAction(action);
		// Both bodies are tagged with true; the trigger fixture keeps the door as its own user
		// data, so the two do not clash.
		gatesBody.setUserData(true);
		triggerBody.setUserData(true);
	}

	public void unlock () {locked = false;}

	@Override
	public void onContact(Fixture contactFixture, Fixture myFixture) {
		if (locked) {
			// The returned hint is kept so onBreakContact can remove it when the hero leaves the
			// trigger.
			hint = HintsLayer.instance.setHint(getX(), getY(), HintsLayer.HintType.Door, type);
		}
		else open();
	}

	@Override
	public void onBreakContact(Fixture contactFixture, Fixture myFixture) {
		// Guarded because an unlocked door never sets a hint.
		if (hint != null) HintsLayer.instance.removeHint(hint);
		hint = null;
	}
}
