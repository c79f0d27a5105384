package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopCountParserTest {
    private static final String UBER_TEXT = "R$ 18,50\n5 min (1,2 km)\n18 min (7,8 km)\n"
            + "Embarque: Rua das Flores, 100\nDestino: Av. Paulista, 1000\n★ 4,92\n2 paradas";

    @Test
    public void readsStopsFromUberNotificationText() {
        assertEquals(Integer.valueOf(2), StopCountParser.parseStopCount(UBER_TEXT, "Uber"));
        assertEquals("2 paradas", StopCountParser.formatStopCount(2));
    }

    @Test
    public void conflictingCountsBecomeLabelAndOtherPlatformsGiveNothing() {
        assertEquals(Integer.valueOf(0), StopCountParser.parseStopCount("1 parada\n3 paradas", "99"));
        assertEquals("Com paradas", StopCountParser.formatStopCount(0));
        assertNull(StopCountParser.parseStopCount(UBER_TEXT, "iFood"));
    }
}
