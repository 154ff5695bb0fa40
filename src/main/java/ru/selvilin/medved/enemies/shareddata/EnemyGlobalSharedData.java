/*
 * Builds and owns the physics and Spine data that all enemies of a level share, loading only the
 * enemy kinds requested. The constructor first sets up one dynamic body definition. For each
 * requested kind it creates a fixture def with the enemy collision filter, hands it to that kind's
 * shared-data factory, then attaches the collider shape from the parser. Shrimp is read with the
 * binary skeleton loader and the others with JSON, both scaled from screen to world units. dispose
 * releases the fixture shapes of the kinds that were loaded.
 */
package ru.selvilin.medved.enemies.shareddata;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.enemies.UnitsDescriptor;
import ru.selvilin.medved.terrain.UnitsColliderParser;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class EnemyGlobalSharedData implements Disposable {
	public enum EnemyType {
		Shrimp, Hazard, Maggot, Security
	}

	/**
	 * Data for one enemy kind, shared by all its instances; it owns the fixture shape and disposes
	 * it.
	 */
	public static class EnemyLocalSharedData {
		public final SkeletonData skeletonData;
		public final FixtureDef fixtureDef;
		public final AnimationStateData animationStateData;
		public final UnitsDescriptor.EnemyDescriptor descriptor;

		public EnemyLocalSharedData(SkeletonData skeletonData, FixtureDef fixtureDef, AnimationStateData animationStateData,
									UnitsDescriptor.EnemyDescriptor descriptor) {
			this.skeletonData = skeletonData;
			this.fixtureDef = fixtureDef;
			this.animationStateData = animationStateData;
			this.descriptor = descriptor;
		}

		public void dispose() {
			fixtureDef.shape.dispose();
		}
	}

	/**
	 * Each of these stays null unless its kind was requested, so users must check.
	 */
	public EnemyLocalSharedData shrimpData = null;
	public EnemyLocalSharedData hazardData = null;
	public EnemyLocalSharedData maggotData = null;
	public EnemyLocalSharedData securityData = null;
	public BodyDef bodyDef;
	public SkeletonRenderer renderer = new SkeletonRenderer();

	public EnemyGlobalSharedData(UnitsColliderParser colliderParser, ObjectSet<EnemyType> enemiesSet) {
		bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.fixedRotation = true;
		// Bodies never rotate, and strong damping slows them quickly once strategies stop setting
		// their velocity.
		bodyDef.linearDamping = 10;

		// An empty set skips the atlas and loaders, and all four data fields stay null.
		if (enemiesSet.size > 0) {
			TextureAtlas enemyAtlas = ResourceManager.getEnemyAtlas();
			SkeletonJson json = new SkeletonJson(enemyAtlas);
			json.setScale(GameStage.SCREEN_TO_WORLD);
			SkeletonBinary binary = new SkeletonBinary(enemyAtlas);
			binary.setScale(GameStage.SCREEN_TO_WORLD);

			UnitsDescriptor unitsDescriptor = ResourceManager.getUnitsDescriptor();

			// A Hazard request loads the maggot data too; Maggot alone in the set loads nothing.
			if (enemiesSet.contains(EnemyType.Hazard)) {
				FixtureDef hazardFixtureDef = createStandardEnemyFixture();
				hazardData = HazardSharedData.create(json, hazardFixtureDef, unitsDescriptor.hazardDescriptor);
				// The shape is set on the FixtureDef after the factory call; the shared data keeps
				// the same object, as the EnemyLocalSharedData constructor stores it, so it sees
				// the shape.
				hazardFixtureDef.shape = colliderParser.getShape("hazard");

				FixtureDef maggotFixtureDef = createStandardEnemyFixture();
				maggotData = MaggotSharedData.create(json, maggotFixtureDef, unitsDescriptor.maggotDescriptor);
				maggotFixtureDef.shape = colliderParser.getShape("maggot");
			}

			if (enemiesSet.contains(EnemyType.Security)) {
				FixtureDef securityFixtureDef = createStandardEnemyFixture();
				securityData = SecuritySharedData.create(json, securityFixtureDef, unitsDescriptor.securityDescriptor);
				securityFixtureDef.shape = colliderParser.getShape("security");
			}

			if (enemiesSet.contains(EnemyType.Shrimp)) {
				FixtureDef shrimpFixtureDef = createStandardEnemyFixture();
				shrimpData = ShrimpSharedData.create(binary, shrimpFixtureDef, unitsDescriptor.shrimpDescriptor);
				shrimpFixtureDef.shape = colliderParser.getShape("shrimp");
			}
		}
	}

	private FixtureDef createStandardEnemyFixture() {
		// Every enemy fixture gets no friction, density 1, the enemy category, and the mask that
		// sets what it collides with.
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.friction = 0;
		fixtureDef.density = 1;
		fixtureDef.filter.categoryBits = PhysicUtils.ENEMY_MASK;
		fixtureDef.filter.maskBits = PhysicUtils.BLOCK_ENEMY_MASK;
		return fixtureDef;
	}

	@Override
	public void dispose() {
		// Only kinds that were loaded are disposed, which matches the nulls left by the
		// constructor.
		if (shrimpData != null)
			shrimpData.dispose();
		if (hazardData != null)
			hazardData.dispose();
		if (maggotData != null)
			maggotData.dispose();
		if (securityData != null)
			securityData.dispose();
	}
}
