package app.overlay;

import java.util.List;

/**
 * The match TerritoryIndex builds and LocationForwarder reads: the same shapes as the map's
 * overlay.TerritoryMatch, under this package's name.
 */
public final class TerritoryMatch extends overlay.TerritoryMatch {
    public TerritoryMatch(List<double[][][]> territories) {
        super(territories);
    }
}
