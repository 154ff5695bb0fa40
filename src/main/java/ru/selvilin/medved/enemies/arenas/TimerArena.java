package ru.selvilin.medved.enemies.arenas;

import com.badlogic.gdx.physics.box2d.Fixture;

import ru.selvilin.medved.enemies.EnemyController;
import ru.selvilin.medved.terrain.ArenaDesc;

// spawns enemies one by one every period seconds
public class TimerArena extends Arena {
    // raw properties
    private float nextEnemyTime = 0;
    final private float period;
    // spawning index
    private int spawnIndex = 0;

    public TimerArena(ArenaDesc desc, EnemyController enemyController) {
        super(desc, enemyController);
        // desc.data must hold a Float.
        period = (Float)desc.data;
    }

    @Override
    public boolean update(float delta) {
        nextEnemyTime -= delta;
        // Starts at 0, so the first enemy spawns on the first update. Long frames catch up: with
        // period 0.5 and delta 1.2, three enemies spawn.
        while (nextEnemyTime <= 0) {
            nextEnemyTime += period;
            enemyController.spawnEnemy(enemiesToSpawn.get(spawnIndex));
            spawnIndex++;
            // An empty list throws at get(0) before this check is reached.
            if (spawnIndex >= enemiesToSpawn.size) return true;
        }

        return false;
    }

    @Override
    public void onContact(Fixture fixture, Fixture other) {
        // add to arenas
        enemyController.appendArena(this);
        // destroy shapes to not trigger twice
        removeBody();
    }
}
