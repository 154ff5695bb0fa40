/*
 * Owns the hero's Box2D body: a non-rotating dynamic body in GameStage.world with one fixture in
 * the hero category. Each fixed step either sets its velocity or, after lockPosition, pins it in
 * place. setDodgeMask swaps the fixture's mask for the length of a dodge.
 */
package ru.selvilin.medved.hero;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;

import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.physic.PhysicUtils;

public class PhysicBodyWrapper {
	
	private Body body;
	private Fixture fixture;
	private Vector2 lockedPosition;
	
	public PhysicBodyWrapper(Vector2 heightPoint, Shape shape, Object userData) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.position.set(heightPoint);
		bodyDef.fixedRotation = true;
		// Sleeping is disabled so the body stays simulated even while the hero stands still.
		bodyDef.allowSleep = false;
		body = GameStage.world.createBody(bodyDef);
		
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = 1f;
		fixtureDef.filter.categoryBits = PhysicUtils.HERO_MASK;
		// The body collides with every category but its own.
		fixtureDef.filter.maskBits = PhysicUtils.BLOCK_HERO_MASK;
		fixture = body.createFixture(fixtureDef);
		fixture.setUserData(userData);
		// The fixture keeps its own copy of the shape, so the caller's shape is disposed here and
		// must not be used afterwards.
		shape.dispose();
	}
	
	/**
	 * Once the body is locked, the given velocity is ignored and the body is put back at the
	 * locked point with angle 0 every step.
	 */
	public void fixedUpdate(Vector2 vector) {
		if (lockedPosition == null)
			body.setLinearVelocity(vector);
		else
			body.setTransform(lockedPosition, 0);
	}
	
	public void lockPosition() {
		// Copied because getPosition returns the body's own vector, which keeps changing as the
		// body moves.
		lockedPosition = body.getPosition().cpy();
	}
	
	/**
	 * Returns the body's live vector; callers that keep it need to copy it.
	 */
	public Vector2 getPhysicPosition() {
		return body.getPosition();
	}
	
	public void setDodgeMask(boolean state) {
		Filter filterData = fixture.getFilterData();
		// The dodge mask leaves out BULLET_MASK, so bullets pass through during a dodge.
		filterData.maskBits = state ? PhysicUtils.BLOCK_HERO_DODGE_MASK : PhysicUtils.BLOCK_HERO_MASK;
		// The changed filter takes effect only after it is written back to the fixture.
		fixture.setFilterData(filterData);
	}
	
}
