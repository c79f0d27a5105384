package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunEvaluatorTest {
    /** Rates an offer against the user's criteria as the backend's config gives them. */
    static MetricData rate(String config, int cents, double km, int minutes, Double rating) throws Exception {
        AlertSettings criteria = OverflyStore.parseOverflyConfig(new JSONObject(config), AlertSettings.defaultSettings());
        return RunEvaluator.evaluate(new OfferData(cents, km, minutes, null, null, null, null, rating, "k", "Uber", null, null, null), criteria);
    }

    static String decision(MetricData m) {
        return m.status + "|" + m.detail + "|" + m.count + "|" + m.total + "|" + m.isGood();
    }

    @Test
    public void thresholdsGiveGoodAttentionOrBadAndOnlyGoodOrAttentionIsShown() throws Exception {
        // Defaults: R$ 50/h and R$ 2,50/km good, R$ 40/h and R$ 1,80/km attention, hour and km.
        assertEquals("good|Boa corrida|5000|250|true", decision(rate("{}", 2500, 10, 30, 1.0)));
        assertEquals("attention|Atenção|4000|200|true", decision(rate("{}", 2000, 10, 30, null)));
        assertEquals("attention|Atenção|4826|206|true", decision(rate("{}", 1850, 9.0, 23, 4.92)));
        assertEquals("bad|Não compensa|3980|199|false", decision(rate("{}", 1990, 10, 30, null)));
        assertEquals("bad|Não compensa|6318|179|false", decision(rate("{}", 1790, 10, 17, null)));
        assertEquals("good|Boa corrida|9000|300|true",
                decision(rate("{\"targetHourCents\":9000,\"attentionHourCents\":8000,\"targetKmCents\":300}", 3000, 10, 20, null)));
    }

    @Test
    public void modesChooseTheMetricsAndAMissingOneLeavesNoDecision() throws Exception {
        String rating = "{\"criteriaMode\":\"rating\",\"minPassengerRating\":4.8}";
        assertEquals("good", rate(rating, 100, 10, 300, 4.8).status);
        assertEquals("attention", rate(rating, 100, 10, 300, 4.6).status);
        assertEquals("bad", rate(rating, 100, 10, 300, 4.59).status);
        MetricData noRating = rate(rating, 5000, 10, 30, null);
        assertEquals("empty|—", noRating.status + "|" + noRating.detail);
        assertFalse(noRating.isGood());
        assertEquals("good", rate("{\"criteriaMode\":\"km\"}", 2500, 10, 300, null).status);
        assertEquals("bad", rate("{\"criteriaMode\":\"hour\"}", 2500, 10, 300, null).status);
        assertEquals("bad", rate("{\"criteriaMode\":\"all\"}", 2500, 10, 30, 4.2).status);
        assertEquals("empty", rate("{\"criteriaMode\":\"none\"}", 2500, 10, 30, 5.0).status);
        assertEquals("hour-km", rate("{\"criteriaMode\":\"both\"}", 2500, 10, 30, null).hint);
        assertEquals("hour-km", rate("{\"criteriaMode\":\"xyz\"}", 2500, 10, 30, null).hint);
        // Costs per km give the profit: 2500 - 10 km x (50 + 30) = 1700, 68 %.
        MetricData profit = rate("{\"fuelCostPerKmExactCents\":50,\"fixedCostPerKmExactCents\":30}", 2500, 10, 30, null);
        assertEquals(1700, (int) profit.height);
        assertEquals(68, (int) profit.width);
        assertTrue(RunEvaluator.evaluate(new OfferData(0, 10.0, 30, null, null, null, null, null, "k", "Uber", null, null, null),
                AlertSettings.defaultSettings()) == null);
    }
}
