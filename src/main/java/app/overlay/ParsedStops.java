/*
 * Holds a stop count and a read-only copy of the pickup list, where a null list becomes empty and
 * later changes to the caller's list do not show.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ParsedStops {
    public final Integer count;
    public final List<OfferText> stops;

    public ParsedStops(List pickup, Integer stopCount) {
        count = stopCount;
        stops = Collections.unmodifiableList(
                new ArrayList<>(pickup == null ? Collections.emptyList() : pickup));
    }
}
