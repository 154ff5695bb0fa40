/*
 * Holds hint actors as children and draws them outside the normal stage pass. setHint takes a hint
 * from its type's pool, places it and adds it. removeHint detaches it and frees it to the pool its
 * getType names. setDelayedHint also schedules a pooled timer task that removes it later. The
 * pools sit in static fields of the HintType constants, so the constructor fills them and
 * publishes instance, and dispose clears them.
 */
package ru.selvilin.medved.terrain.layers.hints;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Timer;

public class HintsLayer extends Group implements Disposable {

    private class HintedTask extends Timer.Task {
        private Hint timeHint;

        @Override
        public void run() {
            // The layer was disposed before the delay ran out: its pools, and this hint, are gone.
            if (taskPool == null) return;
            HintsLayer.this.removeHint(timeHint);
            timeHint = null;
            taskPool.free(this);
        }
    };

    /**
     * Set by the constructor and cleared by dispose.
     */
    public static HintsLayer instance;

    private Pool<HintedTask> taskPool = new Pool<HintedTask>() {
        @Override
        protected HintedTask newObject() {
            return new HintedTask();
        }
    };

    public enum HintType{
        Action,
        ActionP,
        Door;

        /**
         * Enum constants are shared, so each pool outlives any one layer; it exists only between
         * construction and dispose.
         */
        private Pool<Hint> pool;
    }

    public HintsLayer (){
        instance = this;
        setTransform(false);

        // Each pool is seeded with one object here and below, so the first hint of each kind is
        // not built on demand.
        taskPool.free(new HintedTask());
        HintType.Action.pool = new Pool<Hint>(){
            @Override
            protected Hint newObject() {
                return new ActionHint(false);
            }
        };
        HintType.ActionP.pool = new Pool<Hint>(){
            @Override
            protected Hint newObject() {
                return new ActionHint(true);
            }
        };
        HintType.Door.pool = new Pool<Hint>() {
            @Override
            protected Hint newObject() {
                return new DoorHint();
            }
        };

        HintType.ActionP.pool.free(new ActionHint(true));
        HintType.Action.pool.free(new ActionHint(false));
        HintType.Door.pool.free(new DoorHint());
    }

    public void setDelayedHint(float posX, float posY, HintType hintType, Object userData, float delayTime){
        HintedTask task = taskPool.obtain();
        // The hint appears immediately; the delay only decides when the task removes it.
        task.timeHint = setHint(posX, posY, hintType, userData);
        Timer.schedule(task, delayTime);
    }

    public Hint setHint (float posX, float posY, HintType hintType, Object userData){
        // A reused hint keeps its old state, so init must reset everything that varies.
        Hint newHint = hintType.pool.obtain();
        newHint.init(posX, posY, userData);
        addActor(newHint);
        return newHint;
    }

    public void removeHint(Hint removingHint){
        removeActor(removingHint);
        removingHint.getType().pool.free(removingHint);
    }

    /**
     * Left empty so the stage's own pass skips the hints; they are painted only by
     * restartBatchDraw.
     */
    @Override
    public void draw(Batch batch, float parentAlpha){
    }

    // for render action hints after everything
    public void restartBatchDraw(Batch batch){
        if (hasChildren()){
            // Opens its own batch pass, so the caller must have ended any active one first.
            batch.begin();
            for (Actor hint : getChildren()){
                // all hints have scale 1 / 64
                hint.draw(batch, 1);
            }
            batch.end();
        }
    }

    @Override
    public void dispose(){
        instance = null;

        // Clearing drops only hints and tasks waiting in the pools; hints still in the group stay
        // as children.
        taskPool.clear();
        taskPool = null;
        HintType.Action.pool.clear();
        HintType.Action.pool = null;
        HintType.ActionP.pool.clear();
        HintType.ActionP.pool = null;
        HintType.Door.pool.clear();
        HintType.Door.pool = null;
    }
}
