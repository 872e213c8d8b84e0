/*
 * Checks that the direction gauge wraps angles into one turn and animates the needle the shorter
 * way round, with visual angles measured in half turns.
 */
package org.welrito.swing.gauge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.welrito.swing.gauge.stylishblack.StylishBlackAnalogDirection;

public class GaugeDirectionTest {

    @Test
    public void anglesWrapAndTheNeedleTurnsTheShorterWay() throws Exception {
        StylishBlackAnalogDirection lGauge = new StylishBlackAnalogDirection();
        // Adding two full turns to -630 gives 90 degrees, shown as 0.5 half turns.
        lGauge.setAngleNotAnimated(-630);
        assertEquals(90, lGauge.getValue(), 0);
        assertEquals(0.5, lGauge.getVisualAngle(), 1e-9);
        lGauge.setAngleNotAnimated(350);
        double lStart = lGauge.getVisualAngle();
        // Shifting by 2 and taking the result modulo 2 makes a negative visual angle match
        // 350/180, about 1.944, as well.
        assertEquals(350 / 180.0, (lStart + 2) % 2, 1e-9);

        // 350 -> 10 crawls over north (20 degrees, 0.005 half turn a step), not back over south
        lGauge.setAngle(10);
        Thread.sleep(300);
        assertTrue(lGauge.isAnimating());
        assertTrue("clockwise: " + lGauge.getVisualAngle(), lGauge.getVisualAngle() > lStart && lGauge.getVisualAngle() < lStart + 20 / 180.0);
        while (lGauge.isAnimating()) Thread.sleep(50);
        assertEquals(10, lGauge.getValue(), 0);
        // The needle ends 20 degrees past its start rather than being reset to 10/180, so the
        // visual angle is not wrapped.
        assertEquals(lStart + 20 / 180.0, lGauge.getVisualAngle(), 1e-6);
    }
}
