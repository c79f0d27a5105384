/*
 * Table indexed by MapProvider ordinal that gives each provider a case number for switch
 * statements: Mapbox 1, MapTiler 2, MapLibre 3, and 0 for any other constant.
 */
package app.map;

import app.tiles.MapProvider;

public abstract class ProviderOrdinals {
    public static final int[] $SwitchMap$app$tiles$MapProvider = new int[MapProvider.values().length];

    static {
        // Each entry has its own try, so a constant missing from MapProvider at run time leaves
        // its slot at 0 and the other entries still load. The array is sized from values(), so
        // every ordinal has a slot.
        try {
            $SwitchMap$app$tiles$MapProvider[MapProvider.Mapbox.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$tiles$MapProvider[MapProvider.MapTiler.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$tiles$MapProvider[MapProvider.MapLibre.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
