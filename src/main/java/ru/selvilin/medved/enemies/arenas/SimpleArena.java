package ru.selvilin.medved.enemies.arenas;

import com.badlogic.gdx.physics.box2d.Fixture;

import ru.selvilin.medved.enemies.EnemyController;
import ru.selvilin.medved.terrain.ArenaDesc;

// spawns all its enemies at once
public class SimpleArena extends Arena {

    public SimpleArena(ArenaDesc desc) {
        super(desc, EnemyController.instance);
    }

    @Override
    public void onContact(Fixture fixture, Fixture other) {
        enemyController.spawnEnemy(enemiesToSpawn);
        // destroy shapes to not trigger twice
        removeBody();
    }
}
