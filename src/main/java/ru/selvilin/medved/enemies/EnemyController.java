/*
 * Creates and owns one object pool per enemy kind, builds the level's arenas and the optional
 * boss, and turns queued spawn descriptions into live enemies. Spawn requests go into
 * enemiesToSpawn. act later takes an enemy from the matching pool, calls init and adds it to the
 * stage's sorted layer. Enemies return themselves through the static pool methods. Those methods
 * use the static instance, which the constructor sets and dispose clears, so they need a live
 * controller.
 */
package ru.selvilin.medved.enemies;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.medved.enemies.arenas.Arena;
import ru.selvilin.medved.enemies.arenas.SimpleArena;
import ru.selvilin.medved.enemies.arenas.TimerArena;
import ru.selvilin.medved.enemies.boss.Boss;
import ru.selvilin.medved.enemies.security.Security;
import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.terrain.ArenaDesc;
import ru.selvilin.medved.terrain.UnitsColliderParser;

public class EnemyController extends Actor implements Disposable {

    /**
     * When the prefilled objects run out, each pool builds a new enemy on demand from the shared
     * data.
     */
    private Pool<Shrimp> shrimpPool = new Pool<Shrimp>(){
        @Override
        protected Shrimp newObject() {
            return new Shrimp(enemySharedData);
        }
    };
    private Pool<Hazard> hazardPool = new Pool<Hazard>(){
        @Override
        protected Hazard newObject() {
            return new Hazard(enemySharedData);
        }
    };
    private Pool<Maggot> maggotPool = new Pool<Maggot>(){
        @Override
        protected Maggot newObject() {
            return new Maggot(enemySharedData);
        }
    };
    private Pool<Security> securityPool = new Pool<Security>(){
        @Override
        protected Security newObject() {
            return new Security(enemySharedData);
        }
    };

    private PhysicUtils.Target target;
    public static EnemyController instance;
    private EnemyGlobalSharedData enemySharedData;

    private Array<ArenaDesc.EnemyDesc> enemiesToSpawn;
    private Array<Arena> arenasToUpdate = new Array<>(false, 8);

    public EnemyController(PhysicUtils.Target target, Array<ArenaDesc> arenasDescs, UnitsColliderParser colliderParser, ObjectSet<EnemyGlobalSharedData.EnemyType> enemiesSet
    , Vector2 bossPosition){
        // Set first, so objects built below, and enemies later returning to their pools, can reach
        // this controller statically.
        instance = this;
        this.target = target;
        enemiesToSpawn = new Array<>(false, 16);

        if(target == null) throw new RuntimeException("в контроллер передан пустой target");

        enemySharedData = new EnemyGlobalSharedData(colliderParser, enemiesSet);

        if(enemiesSet.contains(EnemyGlobalSharedData.EnemyType.Shrimp)) {
            for (int i = 0; i < 20; i++) {
                Shrimp shrimp = new Shrimp(enemySharedData);
                shrimpPool.free(shrimp);
            }
        }

        // Maggots are prefilled together with hazards because a bursting hazard queues three
        // maggots.
        if(enemiesSet.contains(EnemyGlobalSharedData.EnemyType.Hazard)) {
            for (int i = 0; i < 10; i++) {
                Hazard hazard = new Hazard(enemySharedData);
                hazardPool.free(hazard);
            }
            for (int i = 0; i < 20; i++) {
                Maggot maggot = new Maggot(enemySharedData);
                maggotPool.free(maggot);
            }
        }

        if(enemiesSet.contains(EnemyGlobalSharedData.EnemyType.Security)) {
            for (int i = 0; i < 5; i++) {
                Security security = new Security(enemySharedData);
                securityPool.free(security);
            }
        }

        if(arenasDescs.size > 0 ) {
            // Arena.init and Arena.dispose bracket the construction loop; the arena objects are
            // not kept here, and TimerArena receives this controller.
            Arena.init();
            for (ArenaDesc desc : arenasDescs) {
                switch (desc.type) {
                    case Simple:
                        new SimpleArena(desc);
                        break;
                    case Timer:
                        new TimerArena(desc, this);
                        break;
                }
            }
            Arena.dispose();
        }

        if(bossPosition != null){
            Boss boss = new Boss(target, bossPosition.x, bossPosition.y, enemySharedData);
            GameStage.instance.addActorToSorted(boss);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Each iteration spawns at most one queued enemy, so the number spawned per frame is
        // capped by PhysicExtension.physicLastFrameUpdated; the queue is popped from its end.
        for (int i = 0; i < PhysicExtension.physicLastFrameUpdated; i++) {
            if(enemiesToSpawn.size > 0){
                ArenaDesc.EnemyDesc enemyDesc = enemiesToSpawn.removeIndex(enemiesToSpawn.size-1);
                Enemy enemy = null;
                switch (enemyDesc.type) {
                    case Hazard:
                        enemy = hazardPool.obtain();
                        break;
                    case Shrimp:
                        enemy = shrimpPool.obtain();
                        break;
                    case Maggot:
                        enemy = maggotPool.obtain();
                        break;
                    case Security:
                        enemy = securityPool.obtain();
                        break;
                }
                enemy.init(enemyDesc.position.x, enemyDesc.position.y, enemyDesc.appearAnimation, target);
                ((GameStage)getStage()).addActorToSorted(enemy);
                // Every description taken from the queue is freed here, including ones callers
                // handed to spawnEnemy, so callers must not reuse them after spawning; init has
                // already copied the position out.
                ArenaDesc.EnemyDesc.free(enemyDesc);
            }
        }
        // arenasToUpdate is unordered, so removeIndex moves the last element into the freed slot;
        // walking backwards means that element was already updated this frame. An arena whose
        // update returns true is dropped.
        for(int i = arenasToUpdate.size-1; i >=0 ; i--){
            if(arenasToUpdate.get(i).update(delta)){
                arenasToUpdate.removeIndex(i);
            }
        }
    }

    public void appendArena(Arena arena){
        arenasToUpdate.add(arena);
    }

    @Override
    public void dispose() {
        enemySharedData.dispose();
        // After this, the static pool methods throw NullPointerException, so no enemy may be
        // pooled once the controller is disposed.
        instance = null;
    }

    public static void poolShrimp(Shrimp enemy){
        instance.shrimpPool.free(enemy);
    }

    public static void poolHazard(Hazard enemy){
        instance.hazardPool.free(enemy);
    }

    public static void poolMaggot(Maggot enemy){
        instance.maggotPool.free(enemy);
    }

    public static void poolSecurity(Security enemy){
        instance.securityPool.free(enemy);
    }

    public void spawnEnemy(Array<ArenaDesc.EnemyDesc> enemies){
        enemiesToSpawn.addAll(enemies);
    }
    public void spawnEnemy(ArenaDesc.EnemyDesc enemy){
        enemiesToSpawn.add(enemy);
    }
    /**
     * Wraps the arguments in a pooled description, which act frees after spawning.
     */
    public void spawnEnemy(float positionX, float positionY, String appearAnimation, EnemyGlobalSharedData.EnemyType type){
        ArenaDesc.EnemyDesc desc = ArenaDesc.EnemyDesc.obtain(positionX, positionY, appearAnimation, type);
        enemiesToSpawn.add(desc);
    }
}
