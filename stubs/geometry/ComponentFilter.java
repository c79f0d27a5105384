// Stand-in for JTS's GeometryFilter under the name the code calls: GeoFeature.applyComponents visits the
// feature and the members of a collection (not the rings of a polygon).
package geometry;

public interface ComponentFilter {
    void filterComponent(GeoFeature geoFeature);
}
