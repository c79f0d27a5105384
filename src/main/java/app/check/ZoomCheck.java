/*
 * Tests whether a feature or an arc fits this check's target group. A target that is frozen at
 * construction skips the detailed tests. In that case features go to a compatibility check, and
 * arcs only need to lie within the target's bounds. Otherwise a feature is tried in turn against
 * the shared request for each segment, then against the shared entry provider, then against the
 * owner's points if it is type 2. The request and the provider are both built lazily under this
 * object's lock and then reused.
 */
package app.check;

import app.tasks.Callback;

import app.geometry.GeoElement;
import app.geometry.GeoFeature;
import app.geometry.ArcShape;
import app.geometry.GroupNode;

import app.result.ResultHolder;

import app.entry.EntrySnapshot;
import app.entry.ToolState;

import app.request.ConstructorCreator;
import app.request.OcrRequest;

import app.webview.SegmentCollector;

import app.geometry.GeoPoint;

import app.enumset.EnumSetCreator;

import java.util.ArrayList;
import java.util.Iterator;

public final class ZoomCheck extends Callback {

    /**
     * Read once at construction, so later changes to the target's frozen state are not seen here.
     */
    public final boolean isFrozen;

    public EnumSetCreator surfaceProvider = null;

    public OcrRequest stateHolder = null;

    public ZoomCheck(final GeoElement geoElement) {
        super(2, (GeoFeature) geoElement);
        this.isFrozen = ((GeoFeature) geoElement).isFrozen();
    }

    @Override
    public final boolean check(final GeoFeature target) {
        if (!isAspectValid(target)) {
            return false;
        }
        if (isFrozen) {
            return ToolState.isCompatible((GroupNode) this.target, target);
        }
        final SurfaceQueryVisitor surfaceQueryVisitor = new SurfaceQueryVisitor(this);

        Iterator it = SegmentCollector.collectSegments(target).iterator();
        while (it.hasNext()) {
            GeoPoint segment = (GeoPoint) it.next();
            // A result other than 2 for any segment accepts the feature at once.
            if (((OcrRequest) surfaceQueryVisitor.data).evaluate(segment) != 2) {
                return true;
            }
        }
        // Type-0 features stop here and skip the provider and point tests.
        if (target.getType() == 0) {
            return false;
        }
        ArrayList list = EntrySnapshot.listOf(target);
        // The visitor was built from this check, so its owner is this same instance and the
        // provider is cached on it.
        ZoomCheck owner = (ZoomCheck) surfaceQueryVisitor.owner;
        if (list.size() > 0) {
            EnumSetCreator selectorHolder;
            synchronized (owner) {
                if (owner.surfaceProvider == null) {
                    owner.surfaceProvider = new EnumSetCreator(EntrySnapshot.listOf((GeoFeature) owner.target));
                }
                selectorHolder = owner.surfaceProvider;
            }
            ResultHolder resultHolder = new ResultHolder();
            ((Callback) selectorHolder.delegate).process(list, resultHolder);
            if (resultHolder.matched) {
                return true;
            }
        }
        if (target.getType() == 2) {
            Iterator pointIterator = ((ArrayList) owner.points).iterator();
            while (pointIterator.hasNext()) {
                GeoPoint geoPoint = (GeoPoint) pointIterator.next();
                // Only type-2 features reach this point test; any point that evaluates to
                // something other than 2 accepts the feature.
                if (ConstructorCreator.evaluate(geoPoint, target) != 2) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final boolean checkArc(final ArcShape arc) {
        // Bounds containment is required before anything else, even for a frozen target.
        if (!((GeoFeature) target).getBounds().contains(arc.getBounds())) {
            return false;
        }
        if (isFrozen) {
            return true;
        }
        final SurfaceResultVisitor surfaceResultVisitor = new SurfaceResultVisitor(this);
        surfaceResultVisitor.found = false;
        final OcrRequest request = (OcrRequest) surfaceResultVisitor.data;

        // Accepts when the arc centre does not evaluate to 2. The found flag, cleared just above,
        // decides whether the centre must also evaluate to 0.
        return request.evaluate(arc.getCenter()) != 2 &&
                (!surfaceResultVisitor.found ||
                        request.evaluate(arc.getCenter()) == 0);
    }

}
