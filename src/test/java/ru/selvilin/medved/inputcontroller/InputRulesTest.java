/*
 * Checks the gamepad and touch input rules without starting the game. A TestPad stands in for a
 * controller: its pov, axes and buttons are set directly before each update. The d-pad, stick and
 * button wrappers are checked for firing only on the update their input arrives. The touch test
 * builds a MobileStickController against a MainClass whose private statics are set by reflection,
 * then clears that instance again.
 */
package ru.selvilin.medved.inputcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.inputcontroller.gamepad.DPadWrapper;
import ru.selvilin.medved.inputcontroller.gamepad.JustMovedWrapper;
import ru.selvilin.medved.inputcontroller.gamepad.JustPressedWrapper;

/** The rules the gamepad and touch controls rest on, without the game. */
public class InputRulesTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh pad.
     */
    private final TestPad pad = new TestPad();

    @Test
    void dpadFiresASideOnlyWhenItsComponentArrives() {
        DPadWrapper dpad = new DPadWrapper();
        pad.pov = PovDirection.north;
        // North alone fires only up.
        dpad.update(pad);
        assertTrue(dpad.upJustPressed);
        assertFalse(dpad.rightJustPressed || dpad.leftJustPressed || dpad.downJustPressed);
        dpad.update(pad);
        assertFalse(dpad.upJustPressed, "holding does not repeat");

        pad.pov = PovDirection.northEast;
        // Moving to northEast adds right; up was already held and does not fire again.
        dpad.update(pad);
        assertTrue(dpad.rightJustPressed);
        assertFalse(dpad.upJustPressed, "up was already held");

        pad.pov = PovDirection.southWest;
        dpad.update(pad);
        assertTrue(dpad.leftJustPressed && dpad.downJustPressed);
        Vector2 out = dpad.getNormalizedDirection(new Vector2());
        assertTrue(out.x < 0 && out.y < 0);
        assertEquals(1f, out.len(), 1e-5f, "a diagonal is one unit long");
        out.set(5, 5);
        // Changing the returned vector does not change what the next call computes.
        assertTrue(dpad.getNormalizedDirection(new Vector2()).x < 0, "the caller's vector is a copy");

        pad.pov = PovDirection.center;
        dpad.update(pad);
        assertTrue(dpad.getNormalizedDirection(new Vector2()).isZero());
    }

    @Test
    void stickMovesOnceAtHalfAndRearmsBelowThreeTenths() {
        // Watches axis 1. Going past 0.5 fires once, with positive values reading as down and
        // negative as up. The axis must fall below 0.3 before it can fire again: 0.4 does not
        // re-arm it, 0.2 does.
        JustMovedWrapper wrapper = new JustMovedWrapper(1);
        pad.axes[1] = 0.6f;
        wrapper.update(pad);
        assertTrue(wrapper.justDown);
        assertFalse(wrapper.justUp);
        pad.axes[1] = 0.4f;
        wrapper.update(pad);
        pad.axes[1] = 0.6f;
        wrapper.update(pad);
        assertFalse(wrapper.justDown, "0.4 does not re-arm");
        pad.axes[1] = 0.2f;
        wrapper.update(pad);
        pad.axes[1] = -0.5f;
        wrapper.update(pad);
        assertTrue(wrapper.justUp);
        assertFalse(wrapper.justDown);
    }

    @Test
    void buttonIsJustPressedOnlyOnTheUpdateItGoesDown() {
        // Watches button 7, which fires only on the update where it changes from up to down.
        JustPressedWrapper wrapper = new JustPressedWrapper(7);
        pad.buttons[7] = true;
        wrapper.update(pad);
        assertTrue(wrapper.justPressed);
        wrapper.update(pad);
        assertFalse(wrapper.justPressed);
        pad.buttons[7] = false;
        wrapper.update(pad);
        assertFalse(wrapper.justPressed);
        pad.buttons[7] = true;
        wrapper.update(pad);
        assertTrue(wrapper.justPressed);
    }

    /** A controller built outside the game registers with a MainClass that has not started. */
    private static MobileStickController touchController() throws Exception {
        // MainClass gets an empty disposableListeners list so the controller can register with it.
        // Screen height 600 and scale factor 1 give the pixel values checked below.
        MainClass main = new MainClass();
        set(main, "disposableListeners", new Array<>());
        set(null, "instance", main);
        MainClass.screenHeight = 600;
        MainClass.scaleFactor = 1f;
        MobileStickController controller = new MobileStickController();
        controller.resize(800, 600);
        return controller;
    }

    /**
     * A null target sets a static field; only fields MainClass declares itself can be reached.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = MainClass.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    void touchSticksHaveADeadZoneAndTheirBaseFollowsPastTheDelay() throws Exception {
        try {
            MobileStickController controller = touchController();
            Vector2 move = new Vector2();
            // Worked case: touching at 100 and dragging to 106 moves 6, inside the dead zone of 8,
            // so the direction is zero. Dragging to 150 gives 36, and the base follows to 150 − 36
            // = 114. Dragging back to 116 gives 116 − 114 = 2, which is not zeroed.
            controller.touchDown(100, 300, 0, 0);
            controller.touchDragged(106, 300, 0);
            assertTrue(controller.getMovingDirection(move).isZero(), "inside the dead zone of 8");
            controller.touchDragged(150, 300, 0);
            assertEquals(36, controller.getMovingDirection(move).x, 0.01f);
            assertEquals(114, controller.getMoveStickDelegate().getStickBorderPosition().x, 0.01f, "the base follows to the delay of 36");
            controller.touchDragged(116, 300, 0);
            assertEquals(2, controller.getMovingDirection(move).x, 0.01f, "the broken dead zone stays broken");
            assertFalse(controller.isShootPressed());

            // The second finger at 200 is still in the left half of the 800-wide screen, yet it
            // takes the aim stick and shoots.
            controller.touchDown(200, 300, 1, 0);
            assertTrue(controller.isShootPressed(), "a second finger on the left half takes the aim stick and shoots");
            // Lifting the first finger zeroes movement and sends the move stick back to its
            // resting state.
            controller.touchUp(116, 300, 0, 0);
            assertTrue(controller.getMovingDirection(move).isZero());
            assertTrue(controller.getMoveStickDelegate().isGarage());
            // After the test body the static instance is reset to null, even if an assertion
            // fails.
            controller.touchUp(200, 300, 1, 0);
            assertFalse(controller.isShootPressed());
        } finally {
            set(null, "instance", null);
        }
    }
}
