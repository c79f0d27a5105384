// Stand-in for a class the shrinker merged under this name (an int kind): JTS's BasicPreparedGeometry (kinds
// with a target geometry; subclasses give the predicate), JTS's segment-set intersection finder (a list of
// segment strings), and CameraX future callbacks (kind 16: an output surface for the owner's processor).
package app.tasks;

import app.geometry.ArcShape;
import app.geometry.GeoFeature;
import app.geometry.GeoPoint;
import app.result.ResultHolder;

import org.locationtech.jts.algorithm.PointLocator;
import org.locationtech.jts.geom.util.ComponentCoordinateExtracter;
import org.locationtech.jts.noding.FastSegmentSetIntersectionFinder;

import java.util.Collection;
import java.util.List;

public class Callback {
    public final int kind;
    /** The prepared geometry (a GeoFeature), the base segment strings, or the callback's owner. */
    public Object target;
    /** The prepared geometry's representative points (an ArrayList of GeoPoint). */
    public Object points;
    /** What the callback is waiting on (e.g. the output edge, or a pending setup). */
    public Object pending;
    private FastSegmentSetIntersectionFinder finder;

    /** A prepared geometry of the given kind. */
    public Callback(int kind, GeoFeature target) {
        this.kind = kind;
        this.target = target;
        this.points = GeoPoint.listOf(ComponentCoordinateExtracter.getCoordinates(target.jts));
    }

    /** A future callback of the given kind for its owner, waiting on pending. */
    public Callback(Object owner, int kind, Object pending) {
        this.kind = kind;
        this.target = owner;
        this.pending = pending;
    }

    /** An intersection finder over the given base segment strings. */
    public Callback(Collection segmentStrings) {
        this.kind = 30;
        this.target = segmentStrings;
    }

    /** envelopesIntersect: whether the prepared geometry's envelope meets the other's. */
    public boolean isAspectValid(GeoFeature other) {
        return ((GeoFeature) target).getBounds().intersects(other.getBounds());
    }

    /** isAnyTargetComponentInTest: whether some representative point of the prepared geometry meets the other. */
    public boolean isPreviewSupported(GeoFeature other) {
        PointLocator locator = new PointLocator();
        for (Object p : (List) points) {
            if (locator.intersects((GeoPoint) p, other.jts)) {
                return true;
            }
        }
        return false;
    }

    /** The predicate (intersects, unless a subclass prepares it). */
    public boolean check(GeoFeature other) {
        return ((GeoFeature) target).jts.intersects(other.jts);
    }

    /** The predicate for a point. */
    public boolean checkArc(ArcShape point) {
        return check(point);
    }

    /** Whether any of the segment strings intersects the base ones; the answer goes to the holder. */
    public void process(List segmentStrings, ResultHolder holder) {
        synchronized (this) {
            if (finder == null) {
                finder = new FastSegmentSetIntersectionFinder((Collection) target);
            }
        }
        holder.matched = finder.intersects(segmentStrings);
    }

    /** Future callback: success. Kind 16 hands the output surface to the owner's processor (its `first`). */
    public void onSuccess(Object value) {
        if (kind == 16) {
            Object processor = ((app.tasks.OverlayWorker) target).first;
            if (processor instanceof L.f) {
                ((L.f) processor).onOutputSurface(value);
            }
        }
    }

    /** Future callback: failure, logged. */
    public void onFailure(Throwable error) {
        if (kind == 16) {
            app.collect.V_2.a("DualSurfaceProcessorNode", "Failed to get output surface for " + pending + ": " + error);
        }
    }
}
