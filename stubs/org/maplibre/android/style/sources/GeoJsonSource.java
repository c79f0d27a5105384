// Stand-in for MapLibre's GeoJsonSource: a named source keeping the GeoJSON the code sets on it.
package org.maplibre.android.style.sources;

public class GeoJsonSource {
    public final String id;
    private volatile String geoJson;

    public GeoJsonSource(String id) {
        this(id, "{\"type\":\"FeatureCollection\",\"features\":[]}");
    }

    public GeoJsonSource(String id, String geoJson) {
        this.id = id;
        this.geoJson = geoJson;
    }

    // Sets the source's GeoJSON (what the map would draw from it).
    public void a(String geoJson) {
        if (geoJson == null) {
            throw new IllegalArgumentException("GeoJSON must not be null");
        }
        this.geoJson = geoJson;
    }

    public String getId() {
        return id;
    }

    public String getGeoJson() {
        return geoJson;
    }
}
