/*
 * Collects debug lines and points through static calls and draws them in red on the next draw,
 * after which both queues are emptied, so shapes must be queued again each frame to stay on
 * screen. The renderer and queues are created only when the first shape is queued, so draw and
 * dispose do nothing beyond clearing instance until then.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class HelperDrawer implements Disposable {
    private ShapeRenderer shapeRenderer = null;

    private static HelperDrawer instance;

    private boolean initedFlag;

    /**
     * Flat coordinate lists: four floats per line (x1, y1, x2, y2) and two per point.
     */
    private Array<Float> lineArray, pointArray;

    public HelperDrawer() {
        instance = this;
        initedFlag = false;
    }

    private void init() {
        System.out.println("WARNING: helperdrawer created");
        initedFlag = true;
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setColor(Color.RED);

        lineArray = new Array<>();
        pointArray = new Array<>();
    }


    /**
     * Uses the most recently constructed drawer; it must exist before this is called.
     */
    public static void line(float x1, float y1, float x2, float y2) {
        instance._line(x1, y1, x2, y2);
    }

    private void _line(float x1, float y1, float x2, float y2) {
        if (!initedFlag) init();
        lineArray.addAll(x1, y1, x2, y2);
    }

    public static void point(float x1, float y1) {
        instance._point(x1, y1);
    }

    private void _point(float x1, float y1) {
        if (!initedFlag) init();
        pointArray.addAll(x1, y1);
    }

    public void draw(Matrix4 combined) {
        if (!initedFlag) return;

        shapeRenderer.setProjectionMatrix(combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // Steps by four to match the layout written by _line.
        for (int i = 0; i < lineArray.size; i += 4) {
            shapeRenderer.rectLine(lineArray.get(i), lineArray.get(i + 1), lineArray.get(i + 2), lineArray.get(i + 3), 0.03f);
        }
        for (int i = 0; i < pointArray.size; i += 2) {
            // Each point is an 8-segment filled circle of radius 0.1 in projection units.
            shapeRenderer.circle(pointArray.get(i), pointArray.get(i + 1), 0.1f, 8);
        }
        shapeRenderer.end();

        lineArray.clear();
        pointArray.clear();
    }

    @Override
    public void dispose() {
        instance = null;
        if (!initedFlag) return;
        shapeRenderer.dispose();
        shapeRenderer = null;
        lineArray.clear();
        pointArray.clear();
    }
}
