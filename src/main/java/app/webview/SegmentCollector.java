/*
 * Gathers coordinate arrays from features. `collectSegments` keeps the coordinates of nonempty
 * lines and arcs. `collectPaths` recurses through `ArrayNode`s and adds each group's exterior ring
 * followed by its interior rings. Rings are cloned before reversal, so the feature's own arrays
 * are not reordered. `makeSegment` builds an edge segment with `mainPoint` between its two
 * neighbours.
 */
package app.webview;

import base.ModeUtils;

import app.segment.EdgeSegment;

import geometry.ArcShape;
import geometry.ArrayNode;
import geometry.FeatureFilter;
import geometry.GeoFeature;
import geometry.GeoPoint;
import geometry.GeometryUtils;
import geometry.GroupNode;
import geometry.LayoutInfo;
import geometry.LineShape;

import java.util.ArrayList;

public final class SegmentCollector implements FeatureFilter {
    public ArrayList results;

    /**
     * A zero-length side only prints a warning, and the segment is still built.
     */
    public static EdgeSegment makeSegment(GeoPoint mainPoint, GeoPoint point0, GeoPoint point1) {
        if (point0.distance(mainPoint) == 0.0d || point1.distance(mainPoint) == 0.0d) {
            System.out.println("Found zero-length section segment");
        }
        return new EdgeSegment(true, 2, 1, 0, null, false, point0, mainPoint, point1);
    }

    /**
     * Passes a fresh list to a new collector, and `apply` calls `filter` for each feature.
     */
    public static ArrayList collectSegments(GeoFeature geoFeature) {
        ArrayList arrayList = new ArrayList();
        SegmentCollector geoFeatureVisitor = new SegmentCollector();
        geoFeatureVisitor.results = arrayList;
        geoFeature.apply(geoFeatureVisitor);
        return arrayList;
    }

    @Override
    public void filter(GeoFeature geoFeature) {
        // Empty features are skipped before the type check.
        if (geoFeature.isEmpty()) {
            return;
        }
        if ((geoFeature instanceof LineShape) || (geoFeature instanceof ArcShape)) {
            this.results.add(geoFeature.getCoordinates());
        }
    }

    // The outer ring and the inner rings are brought to opposite orientations before they are collected.
    public void collectPaths(GeoFeature geoFeature) {
        if (geoFeature instanceof GroupNode) {
            GroupNode groupNode = (GroupNode) geoFeature;
            GeoPoint[] geoPointArr = groupNode.exterior.points.coordinates;
            // The array is cloned before reversing so the group's stored exterior keeps its order.
            if (true == ModeUtils.isCounterClockwise(geoPointArr)) {
                geoPointArr = (GeoPoint[]) geoPointArr.clone();
                GeometryUtils.reverse(geoPointArr);
            }
            this.results.add(geoPointArr);
            int i = 0;
            while (true) {
                LayoutInfo[] layoutInfoArr = groupNode.interiors;
                if (i < layoutInfoArr.length) {
                    GeoPoint[] geoPointArr2 = layoutInfoArr[i].points.coordinates;
                    // Interior rings get the same clone-then-reverse treatment, under the opposite
                    // test.
                    if (true != ModeUtils.isCounterClockwise(geoPointArr2)) {
                        geoPointArr2 = (GeoPoint[]) geoPointArr2.clone();
                        GeometryUtils.reverse(geoPointArr2);
                    }
                    this.results.add(geoPointArr2);
                    i++;
                } else {
                    return;
                }
            }
        } else if (geoFeature instanceof ArrayNode) {
            int i2 = 0;
            while (true) {
                GeoFeature[] geoFeatureArr = ((ArrayNode) geoFeature).children;
                if (i2 < geoFeatureArr.length) {
                    collectPaths(geoFeatureArr[i2]);
                    i2++;
                } else {
                    return;
                }
            }
        }
    }
}
