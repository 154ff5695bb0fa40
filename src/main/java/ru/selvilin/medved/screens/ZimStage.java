package ru.selvilin.medved.screens;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.selvilin.medved.physic.PhysicUtils;

/**
 * A stage that hands the window size, the start, the physics steps and its disposal to its
 * Resizable, Startable, FixedUpdatable and Disposable actors, wherever they sit in its tree.
 */
public class ZimStage extends Stage {

    private interface ActorVisitor {
        void visit(Actor actor);
    }

    private final ActorVisitor fixedUpdater = new ActorVisitor() {
        @Override
        public void visit(Actor actor) {
            if (actor instanceof PhysicUtils.FixedUpdatable) ((PhysicUtils.FixedUpdatable) actor).fixedUpdate();
        }
    };

    public ZimStage(Viewport viewport, Batch batch) {
        super(viewport, batch);
    }

    /**
     * Centres the camera; a stage that keeps its own camera position restores it after.
     */
    public void resize(final int width, final int height) {
        getViewport().update(width, height, true);
        visit(getRoot(), new ActorVisitor() {
            @Override
            public void visit(Actor actor) {
                if (actor instanceof PhysicUtils.Resizable) ((PhysicUtils.Resizable) actor).resize(width, height);
            }
        });
    }

    public void start() {
        visit(getRoot(), new ActorVisitor() {
            @Override
            public void visit(Actor actor) {
                if (actor instanceof PhysicUtils.Startable) ((PhysicUtils.Startable) actor).start();
            }
        });
    }

    public void fixedUpdate() {
        visit(getRoot(), fixedUpdater);
    }

    /**
     * Its Disposable actors go with it, so none is left observing the settings or holding the
     * level's statics.
     */
    @Override
    public void dispose() {
        visit(getRoot(), new ActorVisitor() {
            @Override
            public void visit(Actor actor) {
                if (actor instanceof Disposable) ((Disposable) actor).dispose();
            }
        });
        super.dispose();
    }

    private static void visit(Group group, ActorVisitor visitor) {
        SnapshotArray<Actor> children = group.getChildren();
        Actor[] actors = children.begin();
        for (int i = 0, n = children.size; i < n; i++) {
            visitor.visit(actors[i]);
            if (actors[i] instanceof Group) visit((Group) actors[i], visitor);
        }
        children.end();
    }
}
