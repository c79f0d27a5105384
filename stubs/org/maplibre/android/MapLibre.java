// Stand-in for MapLibre's entry point: keeps the application context the map library was set up with.
package org.maplibre.android;

import android.content.Context;

public final class MapLibre {
    private static MapLibre instance;

    private final Context appContext;

    private MapLibre(Context appContext) {
        this.appContext = appContext;
    }

    // Sets the library up once for the process.
    public static synchronized MapLibre getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new MapLibre(app != null ? app : context);
        }
        return instance;
    }

    public static synchronized Context getApplicationContext() {
        if (instance == null) {
            throw new IllegalStateException("MapLibre is not initialised: call MapLibre.getInstance(context) first");
        }
        return instance.appContext;
    }
}
