// Stand-in for JTS's GeometryFilter under the name the code calls: hears each geometry and its components.
package app.geometry;

public interface GeometryFilter {
    void addSegment(GeoFeature shape);
}
