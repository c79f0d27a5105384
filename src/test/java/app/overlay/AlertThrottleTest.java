package app.overlay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AlertThrottleTest {
    @Test
    public void alertsEachBandOnceWithinTheSettingAfterTheCooldown() {
        AlertThrottle throttle = new AlertThrottle();
        assertEquals(-1, throttle.shouldAlert("a", 600, false, 500, "normal", 0, 60));
        assertEquals(500, throttle.shouldAlert("a", 480, false, 500, "normal", 0, 60));
        assertEquals(-1, throttle.shouldAlert("a", 180, false, 500, "normal", 11_999, 60));
        assertEquals(200, throttle.shouldAlert("a", 180, false, 500, "normal", 12_000, 60));
        assertEquals(-1, throttle.shouldAlert("a", 150, false, 500, "normal", 40_000, 60));
        assertEquals(100, throttle.shouldAlert("a", 73, false, 500, "normal", 40_000, 60));
        assertEquals(10, throttle.shouldAlert("a", 8, false, 500, "normal", 60_000, 60));
        assertEquals(-1, throttle.shouldAlert("a", 8, false, 500, "normal", 83_999, 60));
        assertEquals(10, throttle.shouldAlert("a", 8, false, 500, "normal", 84_000, 60));
        assertEquals(-1, throttle.shouldAlert("a", 8, false, 500, "normal", 200_000, 60));
        // Another area starts afresh.
        assertEquals(10, throttle.shouldAlert("b", 8, false, 500, "normal", 200_000, 60));
    }

    @Test
    public void cooldownFollowsTheModeAndInsideRepeatsOnItsInterval() {
        AlertThrottle discreet = new AlertThrottle();
        discreet.shouldAlert("a", 900, false, 1000, "discreet", 0, 60);
        assertEquals(-1, discreet.shouldAlert("a", 400, false, 1000, "discreet", 19_999, 60));
        assertEquals(500, discreet.shouldAlert("a", 400, false, 1000, "discreet", 20_000, 60));
        AlertThrottle intense = new AlertThrottle();
        intense.shouldAlert("a", 900, false, 1000, "intense", 0, 60);
        assertEquals(500, intense.shouldAlert("a", 400, false, 1000, "intense", 7_000, 60));

        AlertThrottle inside = new AlertThrottle();
        assertEquals(0, inside.shouldAlert("a", 0, true, 500, "normal", 0, 30));
        assertEquals(-1, inside.shouldAlert("a", 0, true, 500, "normal", 29_999, 30));
        assertEquals(0, inside.shouldAlert("a", 0, true, 500, "normal", 30_000, 30));
        assertEquals(-1, inside.shouldAlert("a", 0, true, 500, "normal", 900_000, 0));
    }
}
