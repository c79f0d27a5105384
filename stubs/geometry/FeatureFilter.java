// Stand-in for JTS's GeometryComponentFilter under the name the code calls: GeoFeature.apply visits the
// feature, the rings of a polygon and the members of a collection.
package geometry;

public interface FeatureFilter {
    void filter(GeoFeature geoFeature);
}
