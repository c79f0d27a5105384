package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.obrevex.copilot.OfferNotificationService;
import br.com.obrevex.copilot.OfferNotificationServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferParserTest {
    /** The offer the service reads from a notification of the package, in short: value|km|min|pickup km|rating|platform|pickup|destination|stops. */
    static String read(String pkg, String title, String text) {
        OfferData o = OfferNotificationService.parseNotification(OfferNotificationServiceTest.sbn(pkg, title, text, 0L));
        return o == null ? null : o.valueCents + "|" + o.totalDistanceKm() + "|" + o.totalDurationMinutes() + "|" + o.pickupDistanceKm
                + "|" + o.rating + "|" + o.platform + "|" + o.origin + "|" + o.destination + "|" + o.reliability;
    }

    @Test
    public void readsEachPlatformsNotification() {
        assertEquals("1850|9.0|23|1.2|4.92|Uber|Rua das Flores, 100|Av. Paulista, 1000|2",
                read("com.ubercab.driver", "Nova corrida", OfferNotificationServiceTest.UBER));
        assertEquals("1240|7.2|19|0.9|4.85|99|null|null|1",
                read("com.ninetynine.driver", "Nova corrida 99Pop", "R$ 12,40\n4 min (900 m)\n15 min (6,3 km)\n★ 4,85\n1 parada"));
        assertEquals("2290|12.7|27|0.6|null|99|Rua Augusta, 500|Aeroporto de Congonhas|null",
                read("com.taxis99", "99Pop · Nova corrida", "R$ 22,90 · 2 min (0,6 km) · 25 min (12,1 km)\nEmbarque: Rua Augusta, 500\nDestino: Aeroporto de Congonhas"));
        assertEquals("950|3.2|14|null|null|iFood|Restaurante Sabor, Rua A, 10|Rua B, 20|null",
                read("br.com.ifood.driver", "Nova entrega disponível", "R$ 9,50\n3,2 km · 14 min\nRetirar em: Restaurante Sabor, Rua A, 10\nEntrega: Rua B, 20"));
        assertEquals("700|2.0|10|null|null|Rappi|null|null|null", read("com.rappi.driver", "Novo pedido", "R$ 7,00 • 2 km • 10 min"));
        assertEquals("4590|12.0|35|null|null|Lalamove|null|null|null", read("com.lalamove.driver", "Novo pedido", "R$ 45,90\n12 km · 35 min"));
        assertEquals("1630|5.5|65|null|null|Loggi|null|null|null", read("com.loggi.driver", "Nova coleta", "Aceitar entrega R$ 16,30 · 5,5 km · 1h 5min"));
    }

    @Test
    public void takesTheFareNotARateSurchargeBonusOrFinishedTrip() {
        String trip = "\nR$ 18,50\n5 min (1,2 km)\n18 min (7,8 km)";
        assertEquals("1850|9.0|23|1.2|null|Uber|null|null|null", read("com.ubercab.driver", "Nova corrida", "R$ 1,80/km" + trip));
        assertEquals("1850|9.0|23|1.2|null|Uber|null|null|null", read("com.ubercab.driver", "Nova corrida", "+R$ 3,00 dinâmico" + trip));
        assertNull(read("com.ubercab.driver", "Ganhe até R$ 50,00 nesta semana", "Desafio: 20 corridas"));
        assertNull(read("com.ubercab.driver", "Corrida concluída", "Você ganhou R$ 18,50\n23 min · 9 km"));
        // Two durations with one distance cannot be paired: no metrics, so the offer is incomplete.
        assertEquals("1850|null|null|null|null|Uber|null|null|null", read("com.ubercab.driver", "Nova corrida", "R$ 18,50\n5 min (1,2 km)\n18 min"));
    }

    /** A sentence's closing period is not part of the fare, and a bare number after "h" is not the start of the km. */
    @Test
    public void readsAFareBeforeAPeriodAndAnHourBeforeTwoDigitKm() {
        assertEquals("4590|15.0|60|null|null|Lalamove|null|null|null", read("com.lalamove.driver", "Novo pedido", "Ganhe R$ 45.90.\n1h 15 km"));
    }

    /** Screen text (the accessibility OCR): its own ETA-pair and per-km rules. */
    @Test
    public void screenTextKeepsTwoEtaLinesAndDropsAHundredfoldFare() {
        String trip = "\n5 min (1,2 km)\n18 min (7,8 km)";
        OfferData o = OfferParser.parseOffer("Aceitar\nR$ 18,50" + trip, "accessibility-ocr", "Uber", true);
        assertEquals("1850|9.0|23", o.valueCents + "|" + o.totalDistanceKm() + "|" + o.totalDurationMinutes());
        // A third ETA line clears the metrics: no offer.
        assertNull(OfferParser.parseOffer("Aceitar\nR$ 18,50" + trip + "\n4 min (0,5 km)", "accessibility-ocr", "Uber", true));
        // 9 km at R$ 2,00/km expects R$ 18,00: "1800,00" is that fare read without its comma.
        assertNull(OfferParser.parseOffer("Aceitar\nR$ 1800,00\nR$ 2,00/km" + trip, "accessibility-ocr", "Uber", true));
        assertEquals(Integer.valueOf(180000), OfferParser.parseOffer("Aceitar\nR$ 1800,00\nR$ 2,00/km" + trip, "com.ubercab.driver", "Uber", true).valueCents);
    }
}
