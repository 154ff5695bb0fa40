/*
 * Collects Box2D helpers: a contact listener that forwards begin and end events to fixtures whose
 * user data is Contactable, the collision category and mask bits, and two world queries on
 * GameStage.world. The queries keep their arguments and results in static fields, so a returned
 * array or raycast point is only valid until the next call of the same query, and calls must not
 * overlap.
 */
package ru.selvilin.medved.physic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import ru.selvilin.medved.screens.gamescreen.GameStage;

public class PhysicUtils
{

	public enum DamageType
	{
		Physic,
		Gas
	};

	public static class ListenerClass implements ContactListener
	{
		@Override
		public void endContact(Contact contact)
		{
			// Both fixtures are checked, and each Contactable receives its own fixture first and
			// the other one second.
			Object data = contact.getFixtureA().getUserData();
			if (data instanceof Contactable)
				((Contactable) data).onBreakContact(contact.getFixtureA(), contact.getFixtureB());

			data = contact.getFixtureB().getUserData();
			if (data instanceof Contactable)
				((Contactable) data).onBreakContact(contact.getFixtureB(), contact.getFixtureA());
		}

		@Override
		public void beginContact(Contact contact)
		{
			Object data = contact.getFixtureA().getUserData();
			if (data instanceof Contactable)
				((Contactable) data).onContact(contact.getFixtureA(), contact.getFixtureB());

			data = contact.getFixtureB().getUserData();
			if (data instanceof Contactable)
				((Contactable) data).onContact(contact.getFixtureB(), contact.getFixtureA());
		}

		@Override
		public void preSolve(Contact contact, Manifold oldManifold)
		{
		}

		@Override
		public void postSolve(Contact contact, ContactImpulse impulse)
		{
		}
	}

	/* ********************************************************************************* */

	/**
	 * Контактная возможность, действует только с фикстурами
	 */
	public interface Contactable
	{
		public void onContact(Fixture fix1, Fixture fix2);

		public void onBreakContact(Fixture fix1, Fixture fix2);
	}

	/* ********************************************************************************* */

	/**
	 * Интерфейс объекта, который можно поразить на сцене
	 */
	public interface Destructable
	{

		/**
		 * Получен сколько-то урона
		 * 
		 * @param damage
		 *            - количество урона
		 * @param damagingActor
		 *            - тот, кто нанёс урон
		 * @param type
		 *            - сам тип нанесённого урона
		 */
		public void onDamage(float damage, Actor damagingActor, DamageType type);

	}

	/* ********************************************************************************* */

	/**
	 * Интерфейс объекта, который отслеживает свой размер
	 */
	public interface Resizable
	{
		public void resize(int width, int height);
	}

	/* ********************************************************************************* */

	public interface Startable
	{
		public void start();
	}

	/* ********************************************************************************* */

	public interface FixedUpdatable
	{
		public void fixedUpdate();
	}

	/* ********************************************************************************* */

	public interface Target
	{
		public Vector2 getTargetPosition(Vector2 cache);

		public Vector2 getTargetCenter(Vector2 cache);
	}

	/* ********************************************************************************* */

	public interface Sortable
	{
		/**
		 * Возвращает высоту, котороя учавствует в сортировке перекрытия спрайтов
		 * 
		 * @return высота у основания (у ног спрайта)
		 */
		public float getHeightTag();
	}

	/* ********************************************************************************* */

	/**
	 * Стандартные Mask для различных объектов
	 */
	public static final short HERO_MASK = 0x0001;
	public static final short ENEMY_MASK = 0x0002;
	public static final short WALL_MASK = 0x0004;
	/**
	 * Box2D lets two fixtures touch only when each one's category is in the other's mask, so a
	 * trigger meets the hero only because the hero's block masks include TRIGGER_MASK.
	 */
	public static final short TRIGGER_MASK = 0x0008;
	public static final short BULLET_MASK = 0x0010;
	public static final short LIGHT_MASK = 0x0020;

	/**
	 * Маска для стены - блокирует движение
	 */
	public static final short BLOCK_WALL_MASK = LIGHT_MASK | BULLET_MASK | ENEMY_MASK | HERO_MASK;
	/**
	 * Маска блокирования света
	 */
	public static final short DYNAMIC_BLOCK_LIGHT_MASK = WALL_MASK | ENEMY_MASK | HERO_MASK;
	/**
	 * DYNAMIC_BLOCK_LIGHT_MASK works out to 0x0007 and this one to 0x0004; LightTrigger passes
	 * them as the mask of its light rays.
	 */
	public static final short STATIC_BLOCK_LIGHT_MASK = WALL_MASK;
	/**
	 * Маска блокировки для врагов
	 */
	public static final short BLOCK_ENEMY_MASK = WALL_MASK | ENEMY_MASK | HERO_MASK | BULLET_MASK | LIGHT_MASK;
	/**
	 * 0x0030: bullets and lights.
	 */
	public static final short ENEMY_PART = BULLET_MASK | LIGHT_MASK;
	/**
	 * Маска блокировки для героя
	 */
	public static final short BLOCK_HERO_MASK = WALL_MASK | ENEMY_MASK | TRIGGER_MASK | BULLET_MASK | LIGHT_MASK;
	/**
	 * Same as BLOCK_HERO_MASK, 0x003E, minus BULLET_MASK, giving 0x002E, so bullets pass through
	 * the hero with this mask.
	 */
	public static final short BLOCK_HERO_DODGE_MASK = WALL_MASK | ENEMY_MASK | TRIGGER_MASK | LIGHT_MASK;
	/**
	 * Маска блокировки для пули игрока
	 */
	public static final short BLOCK_HEROBULLET_MASK = WALL_MASK | ENEMY_MASK;
	/**
	 * Маска блокировки для пули врага
	 */
	public static final short BLOCK_ENEMYBULLET_MASK = WALL_MASK | HERO_MASK;

	/* ********************************************************************************* */

	private static Array<Destructable> targets = new Array<Destructable>();
	/**
	 * Scratch state for the area query, read by the callback below.
	 */
	private static Vector2 lastPosition = new Vector2();
	private static float lastRadius;

	/**
	 * Получить в радиусе от центра все поражаемые объекты
	 */
	public static Array<Destructable> getDestructableInRadius(float x, float y, float radius)
	{
		targets.clear();
		lastPosition.set(x, y);
		lastRadius = radius;
		// The AABB is a square around the centre; the callback then keeps only fixtures whose body
		// position lies within radius. With radius 2 at the origin, a body at (1.5, 1.5) is inside
		// the square but 2.12 away, so it is dropped.
		GameStage.world.QueryAABB(callbackAABB, x - radius, y - radius, x + radius, y + radius);
		return targets;
	}

	private static QueryCallback callbackAABB = new QueryCallback()
	{

		@Override
		public boolean reportFixture(Fixture fixture)
		{
			Object object = fixture.getUserData();
			// Every path returns true so the query visits all fixtures in the box.
			if (object == null)
				return true;
			if (!(object instanceof Destructable))
				return true;
			if (lastPosition.dst(fixture.getBody().getPosition()) > lastRadius)
				return true;
			// An object carried by several fixtures in range is added once per fixture.
			targets.add((Destructable) object);
			return true;
		}
	};

	/* ********************************************************************************* */

	private static boolean callBackResult;
	private static Vector2 callBackPoint = new Vector2();
	private static float nearestFraction;
	private static boolean fast;

	private static Vector2 raycastCachedVector1 = new Vector2();
	private static Vector2 raycastCachedVector2 = new Vector2();

	private static RayCastCallback rayCastCallback = new RayCastCallback()
	{

		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction)
		{
			// Returning -1 makes Box2D ignore this fixture, so only wall fixtures count as hits.
			if ((fixture.getFilterData().categoryBits & WALL_MASK) == 0)
				return -1f;
			if (fast)
			{
				callBackResult = true;
				// Returning 0 ends the cast at the first wall reported, which need not be the
				// nearest.
				return 0f;
			}
			if (fraction < nearestFraction)
			{
				nearestFraction = fraction;
				callBackResult = true;
				callBackPoint.set(point);
			}
			// Returning 1 keeps the full ray, so every wall on it is reported and the smallest
			// fraction wins.
			return 1f;
		}
	};

	/**
	 * Cтрелять лучом
	 * 
	 * @param x1
	 *            Источник
	 * @param y1
	 *            Источник
	 * @param x2
	 *            Конечная
	 * @param y2
	 *            Конечная
	 * @param fast
	 *            Быстрое выполнение (только первая найденная точка), а не ближайшая
	 * @return Если достигли точки
	 */
	public static boolean RayCast(float x1, float y1, float x2, float y2, boolean fast)
	{
		raycastCachedVector1.set(x1, y1);
		raycastCachedVector2.set(x2, y2);
		callBackResult = false;
		// Starts above any real fraction so the first hit always replaces it.
		nearestFraction = Float.MAX_VALUE;
		PhysicUtils.fast = fast;
		GameStage.world.rayCast(rayCastCallback, raycastCachedVector1, raycastCachedVector2);
		// True when any wall fixture crosses the segment, whether or not the fast path was used.
		return callBackResult;
	}

	/**
	 * Получить последнюю полученную точку
	 * 
	 * @param out
	 */
	public static void getLastRaycastPoint(Vector2 out)
	{
		// The fast path records no point; after a slow cast that returned false, out still gets
		// the point from an earlier cast.
		if (fast)
			throw new RuntimeException("fast algorithm in raycasting prohibited");
		out.set(callBackPoint);
	}
}
