// Stand-in for JTS's OffsetSegmentGenerator (round joins and round caps) under the name the code
// calls: walks a line or ring segment by segment and collects the points of its offset curve in
// `segments`. Orientation and segment intersection hand on to JTS.
package offset;

import geom.GeoPoint;

import org.locationtech.jts.algorithm.LineIntersector;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.algorithm.RobustLineIntersector;

import java.util.ArrayList;

public final class SegmentGenerator {
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    private static final double VERTEX_SNAP_FACTOR = 1.0E-6;
    private static final double JOIN_SNAP_FACTOR = 1.0E-3;

    /** A segment from start to end. */
    public static final class Segment {
        public GeoPoint start;
        public GeoPoint end;

        public Segment(GeoPoint start, GeoPoint end) {
            this.start = start;
            this.end = end;
        }
    }

    /** The offset curve's points; a point (nearly) equal to the last one is not added again. */
    public static final class PointList {
        public final ArrayList<GeoPoint> points = new ArrayList<>();
        public final double minimumVertexDistance;

        public PointList(double minimumVertexDistance) {
            this.minimumVertexDistance = minimumVertexDistance;
        }

        public void addPoint(GeoPoint point) {
            if (!this.points.isEmpty() && this.points.get(this.points.size() - 1).distance(point) < this.minimumVertexDistance) {
                return;
            }
            this.points.add(new GeoPoint(point.x, point.y));
        }

        public void closeRing() {
            if (this.points.isEmpty()) {
                return;
            }
            GeoPoint first = this.points.get(0);
            if (!first.equals2D(this.points.get(this.points.size() - 1))) {
                this.points.add(new GeoPoint(first.x, first.y));
            }
        }
    }

    public final double distance;
    public final double filletAngleQuantum;
    public final PointList segments;
    /** The offset of the segment last walked; lastSegment.end is where the curve has got to. */
    public Segment lastSegment;
    private Segment previousOffset;
    private GeoPoint s0;
    private GeoPoint s1;
    private GeoPoint s2;
    private int side;
    private final LineIntersector intersector = new RobustLineIntersector();

    public SegmentGenerator(double distance, int quadrantSegments) {
        this.distance = distance;
        this.filletAngleQuantum = Math.PI / 2.0 / Math.max(1, quadrantSegments);
        this.segments = new PointList(Math.abs(distance) * VERTEX_SNAP_FACTOR);
    }

    /** Starts a side (LEFT 1 or RIGHT 2) of the curve with the segment p1-p2. */
    public void initSideSegments(GeoPoint p1, GeoPoint p2, int side) {
        this.s1 = p1;
        this.s2 = p2;
        this.side = side;
        this.lastSegment = offsetOf(p1, p2, side);
    }

    /** Walks on to the point, joining the previous offset segment to the new one. */
    public void addNextSegment(GeoPoint point, boolean addStartPoint) {
        this.s0 = this.s1;
        this.s1 = this.s2;
        this.s2 = point;
        this.previousOffset = offsetOf(this.s0, this.s1, this.side);
        this.lastSegment = offsetOf(this.s1, this.s2, this.side);
        if (this.s1.equals2D(this.s2)) {
            return;
        }
        int orientation = Orientation.index(this.s0, this.s1, this.s2);
        boolean outsideTurn = orientation == Orientation.CLOCKWISE && this.side == LEFT
                || orientation == Orientation.COUNTERCLOCKWISE && this.side == RIGHT;
        if (orientation == Orientation.COLLINEAR) {
            this.intersector.computeIntersection(this.s0, this.s1, this.s1, this.s2);
            // Two intersections mean the line doubles back on itself: go round the vertex.
            if (this.intersector.getIntersectionNum() >= 2) {
                addCornerFillet(this.s1, this.previousOffset.end, this.lastSegment.start, Orientation.CLOCKWISE, Math.abs(this.distance));
            }
        } else if (outsideTurn) {
            if (this.previousOffset.end.distance(this.lastSegment.start) < Math.abs(this.distance) * JOIN_SNAP_FACTOR) {
                this.segments.addPoint(this.previousOffset.end);
                return;
            }
            if (addStartPoint) {
                this.segments.addPoint(this.previousOffset.end);
            }
            addCornerFillet(this.s1, this.previousOffset.end, this.lastSegment.start, orientation, Math.abs(this.distance));
            this.segments.addPoint(this.lastSegment.start);
        } else {
            this.intersector.computeIntersection(this.previousOffset.start, this.previousOffset.end, this.lastSegment.start, this.lastSegment.end);
            if (this.intersector.hasIntersection()) {
                this.segments.addPoint(GeoPoint.of(this.intersector.getIntersection(0)));
            } else {
                // The offsets do not meet (a sharp inside turn): go through the vertex itself.
                this.segments.addPoint(this.previousOffset.end);
                this.segments.addPoint(this.s1);
                this.segments.addPoint(this.lastSegment.start);
            }
        }
    }

    /** A round cap at p1, the end of the segment p0-p1, from its left offset round to its right one. */
    public void addLastSegment(GeoPoint p0, GeoPoint p1) {
        Segment left = offsetOf(p0, p1, LEFT);
        Segment right = offsetOf(p0, p1, RIGHT);
        double angle = Math.atan2(p1.y - p0.y, p1.x - p0.x);
        this.segments.addPoint(left.end);
        addFillet(p1, angle + Math.PI / 2.0, angle - Math.PI / 2.0, Orientation.CLOCKWISE, Math.abs(this.distance));
        this.segments.addPoint(right.end);
    }

    /**
     * Points on the arc round p with the radius, from startAngle towards endAngle (clockwise when
     * direction is -1), the start point included and the end point left out.
     */
    public void addFillet(GeoPoint p, double startAngle, double endAngle, int direction, double radius) {
        double sign = direction == Orientation.CLOCKWISE ? -1.0 : 1.0;
        double total = Math.abs(startAngle - endAngle);
        int count = (int) (total / this.filletAngleQuantum + 0.5);
        if (count < 1) {
            return;
        }
        double step = total / count;
        for (int i = 0; i < count; i++) {
            double angle = startAngle + sign * i * step;
            this.segments.addPoint(new GeoPoint(p.x + radius * Math.cos(angle), p.y + radius * Math.sin(angle)));
        }
    }

    private void addCornerFillet(GeoPoint p, GeoPoint from, GeoPoint to, int direction, double radius) {
        double startAngle = Math.atan2(from.y - p.y, from.x - p.x);
        double endAngle = Math.atan2(to.y - p.y, to.x - p.x);
        if (direction == Orientation.CLOCKWISE) {
            if (startAngle <= endAngle) {
                startAngle += 2.0 * Math.PI;
            }
        } else if (startAngle >= endAngle) {
            startAngle -= 2.0 * Math.PI;
        }
        this.segments.addPoint(from);
        addFillet(p, startAngle, endAngle, direction, radius);
        this.segments.addPoint(to);
    }

    /** The segment moved sideways by the distance: to its left for LEFT, to its right for RIGHT. */
    private Segment offsetOf(GeoPoint p0, GeoPoint p1, int side) {
        double sign = side == LEFT ? 1.0 : -1.0;
        double dx = p1.x - p0.x;
        double dy = p1.y - p0.y;
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length == 0.0) {
            return new Segment(new GeoPoint(p0.x, p0.y), new GeoPoint(p1.x, p1.y));
        }
        double ux = sign * this.distance * dx / length;
        double uy = sign * this.distance * dy / length;
        return new Segment(new GeoPoint(p0.x - uy, p0.y + ux), new GeoPoint(p1.x - uy, p1.y + ux));
    }
}
