/*
 * Turns the controller's first POV hat into a unit direction vector and into per-frame "just
 * pressed" flags for the four sides. Each update clears the flags. Only when the hat direction
 * changes are the sign of the new x and y compared with the previous ones, and a component that
 * turns positive or negative from zero or from the opposite sign sets the matching flag for that
 * call alone. update has to run once per frame before the flags are read.
 */
package ru.selvilin.medved.inputcontroller.gamepad;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector2;

public class DPadWrapper {

    private PovDirection previousDirection = PovDirection.center;
    /**
     * Indexed by PovDirection ordinal; the diagonals use √2/2 so that every non-centre entry has
     * length 1.
     */
    private Vector2[] directions;
    public boolean rightJustPressed = false;
    public boolean leftJustPressed = false;
    public boolean upJustPressed = false;
    public boolean downJustPressed = false;

    private Vector2 curDirection;

    public DPadWrapper() {
        PovDirection[] povDirections = PovDirection.values();
        directions = new Vector2[povDirections.length];

        final float sqr = (float)Math.sqrt(2) / 2f;
        directions[PovDirection.center.ordinal()] = Vector2.Zero.cpy();
        directions[PovDirection.north.ordinal()] = new Vector2(0f, 1f);
        directions[PovDirection.south.ordinal()] = new Vector2(0f, -1f);
        directions[PovDirection.east.ordinal()] = new Vector2(1f, 0f);
        directions[PovDirection.west.ordinal()] = new Vector2(-1f, 0f);
        directions[PovDirection.northEast.ordinal()] = new Vector2(sqr, sqr);
        directions[PovDirection.southEast.ordinal()] = new Vector2(sqr, -sqr);
        directions[PovDirection.northWest.ordinal()] = new Vector2(-sqr, sqr);
        directions[PovDirection.southWest.ordinal()] = new Vector2(-sqr, -sqr);

        // curDirection keeps pointing at the last entry looked up, and getNormalizedDirection
        // copies it out.
        curDirection = directions[PovDirection.center.ordinal()];
    }

    public void update(Controller controller) {
        rightJustPressed = false;
        leftJustPressed = false;

        upJustPressed = false;
        downJustPressed = false;

        PovDirection direction = controller.getPov(0);

        if (direction != previousDirection) {
            //проверяем: разница между текущим направлением и предыдущим до сдвига по х и у

            Vector2 previousParameters = directions[previousDirection.ordinal()];
            curDirection = directions[direction.ordinal()];

            // Example: a change from north (0,1) to northEast (0.707,0.707) sets only
            // rightJustPressed, because y was already positive.
            if (curDirection.x > 0f && previousParameters.x <= 0f) {
                rightJustPressed = true;
            }
            if (curDirection.x < 0f && previousParameters.x >= 0f) {
                leftJustPressed = true;
            }

            if (curDirection.y < 0f && previousParameters.y >= 0f) {
                downJustPressed = true;
            }
            if (curDirection.y > 0f && previousParameters.y <= 0f) {
                upJustPressed = true;
            }

            previousDirection = direction;
        }
    }

    /**
     * Возвращает вектор на основе проекции ->
     * -----^
     * ---<+>--->
     * -----v
     */
    public Vector2 getNormalizedDirection(Vector2 out) {
        return out.set(curDirection);
    }
}
