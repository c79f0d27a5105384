// Stand-in for the state and helper steps of JTS's DistanceOp (org.locationtech.jts.operation.distance)
// under the name the code calls: the caller runs the segment search itself and this class does the
// containment stage, the line-to-point stage and the keeping of the nearest locations, handing point
// location and point-to-segment distance on to JTS.
package distance;

import geometry.ArcShape;
import geometry.ArrayNode;
import geometry.ComponentFilter;
import geometry.GeoFeature;
import geometry.GeoPoint;
import geometry.GroupNode;
import geometry.LineShape;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.algorithm.Distance;
import org.locationtech.jts.algorithm.PointLocator;
import org.locationtech.jts.geom.Location;
import org.locationtech.jts.geom.LineSegment;

public class BestMatch {
    // The point locator the caller supplies; containment is decided by JTS's PointLocator.
    public Object locator;
    public double distance = Double.MAX_VALUE;
    public double terminateDistance = 0.0d;
    public GeoFeature[] geometries;
    public Anchor[] nearest;

    private final PointLocator pointLocator = new PointLocator();

    // Whether a point of one geometry lies in an area of the other (the geometry at polyIndex); if so the
    // distance is zero and both locations are kept.
    public void computeContainment(int polyIndex, Anchor[] locPtPoly) {
        List<GroupNode> polygons = new ArrayList<>();
        GeoFeature polyGeometry = geometries[polyIndex];
        if (polyGeometry instanceof GroupNode) {
            polygons.add((GroupNode) polyGeometry);
        } else if (polyGeometry instanceof ArrayNode) {
            polyGeometry.applyComponents(new ComponentFilter() {
                @Override
                public void filterComponent(GeoFeature geoFeature) {
                    if (geoFeature instanceof GroupNode) {
                        polygons.add((GroupNode) geoFeature);
                    }
                }
            });
        }
        if (polygons.isEmpty()) {
            return;
        }
        int locationsIndex = 1 - polyIndex;
        List<Anchor> locations = new ArrayList<>();
        geometries[locationsIndex].applyComponents(new ComponentFilter() {
            @Override
            public void filterComponent(GeoFeature geoFeature) {
                if (!geoFeature.isEmpty() && (geoFeature instanceof ArcShape || geoFeature instanceof LineShape || geoFeature instanceof GroupNode)) {
                    locations.add(new Anchor(geoFeature, 0, geoFeature.point()));
                }
            }
        });
        for (Anchor location : locations) {
            for (GroupNode polygon : polygons) {
                if (distance <= terminateDistance) {
                    break;
                }
                if (pointLocator.locate(location.point, polygon.toGeometry()) != Location.EXTERIOR) {
                    distance = 0.0d;
                    locPtPoly[0] = location;
                    locPtPoly[1] = new Anchor(polygon, location.point);
                }
            }
        }
        if (distance <= terminateDistance) {
            if (nearest == null) {
                nearest = new Anchor[2];
            }
            nearest[locationsIndex] = locPtPoly[0];
            nearest[polyIndex] = locPtPoly[1];
        }
    }

    // Keeps the pair as the nearest locations (swapped when flip), unless the pair is unset.
    public void updateNearest(Anchor[] pair, boolean flip) {
        if (pair[0] == null) {
            return;
        }
        if (nearest == null) {
            nearest = new Anchor[2];
        }
        if (flip) {
            nearest[0] = pair[1];
            nearest[1] = pair[0];
        } else {
            nearest[0] = pair[0];
            nearest[1] = pair[1];
        }
    }

    // The nearest segment point of any line to any point, improving distance and pair.
    public void computeLinesToPoints(List lines, List points, Anchor[] pair) {
        for (Object lineObject : lines) {
            LineShape line = (LineShape) lineObject;
            for (Object pointObject : points) {
                ArcShape arc = (ArcShape) pointObject;
                if (arc.isEmpty()) {
                    continue;
                }
                GeoPoint point = arc.point();
                if (line.box().distance(arc.box()) > distance) {
                    continue;
                }
                GeoPoint[] linePoints = line.geometry.points;
                for (int i = 0; i < linePoints.length - 1; i++) {
                    double segmentDistance = Distance.pointToSegment(point, linePoints[i], linePoints[i + 1]);
                    if (segmentDistance < distance) {
                        distance = segmentDistance;
                        GeoPoint closest = GeoPoint.of(new LineSegment(linePoints[i], linePoints[i + 1]).closestPoint(point));
                        pair[0] = new Anchor(line, i, closest);
                        pair[1] = new Anchor(arc, 0, point);
                    }
                    if (distance <= terminateDistance) {
                        return;
                    }
                }
            }
        }
    }
}
