// Stand-in for JTS's GeometryGraph under the name the code calls; hands on to org.locationtech.jts.geomgraph.GeometryGraph.
package app.index;

import app.geometry.GeoFeature;

import org.locationtech.jts.geomgraph.GeometryGraph;

public class IndexedFeature {
    public final int index;
    public final GeoFeature feature;
    public final GeometryGraph graph;

    public IndexedFeature(int index, GeoFeature feature) {
        this.index = index;
        this.feature = feature;
        this.graph = new GeometryGraph(index, feature.jts);
    }
}
