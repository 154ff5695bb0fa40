/*
 * Checks two timing rules that run without a window: how PhysicExtension turns elapsed time into a
 * count of fixed physics steps, and how BlinkWrapper decides from gameTime whether a blinking
 * object is hidden. Both tests set the static clocks of PhysicExtension directly instead of
 * waiting.
 */
package ru.selvilin.medved.lights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ru.selvilin.medved.physic.PhysicExtension;

/** Rules that need no window: the fixed physics steps and the blink schedule. */
public class StepsAndBlinkTest {

    @Test
    void framesTurnIntoFixedStepsClampedAfterAStallAndOneAfterAReset() {
        PhysicExtension physic = new PhysicExtension();
        // Pushing curTime back by 45 makes the next update see 45 more units elapsed, which must
        // come out as two whole steps with a fraction left over for interpolation.
        PhysicExtension.curTime -= 45;
        physic.update();
        assertEquals(2, PhysicExtension.physicJustUpdated);
        assertTrue(PhysicExtension.physicInterpolation < 1f);

        // A stall of 3000 gives only five steps, and the count of the frame before (2) moves into
        // physicLastFrameUpdated.
        PhysicExtension.curTime -= 3000;
        physic.update();
        assertEquals(5, PhysicExtension.physicJustUpdated);
        assertEquals(2, PhysicExtension.physicLastFrameUpdated);

        // After reset, even a long gap of 500 yields one step and no interpolation.
        physic.reset();
        PhysicExtension.curTime -= 500;
        physic.update();
        assertEquals(1, PhysicExtension.physicJustUpdated);
        assertEquals(0f, PhysicExtension.physicInterpolation);
    }

    @Test
    void blinkScheduleHidesOnEvenIntervalsAndCullingAlwaysWins() {
        BlinkWrapper blink = new BlinkWrapper();
        // With no intervals set, nothing is hidden.
        assertFalse(blink.calcBlinkCulling(false));
        blink.setBlinkIntervals(new int[] {100, 50}, 150);
        PhysicExtension.gameTime = 1330;   // 130 of 150: the second interval, shown
        assertFalse(blink.calcBlinkCulling(false));
        PhysicExtension.gameTime = 1360;   // 10 of 150: the first interval, hidden
        assertTrue(blink.calcBlinkCulling(false));
        PhysicExtension.gameTime = 1330;
        // A caller that already culls gets true whatever the schedule says.
        assertTrue(blink.calcBlinkCulling(true));
        blink.reset();
        assertFalse(blink.calcBlinkCulling(false));
    }
}
