/*
 * Decides whether a feature passes by trying several tests in turn and returning true at the first
 * one that succeeds. After the inherited aspect check, it runs the feature's entry list through a
 * provider built lazily from the target's entries. Next it accepts type-2 features that pass
 * preview support. Finally it matches each collected segment point against the target. The
 * provider is created once under the instance lock and reused by later calls.
 */
package app.check;

import app.tasks.Callback;

import app.entry.EntrySnapshot;

import app.enumset.EnumSetCreator;

import app.geometry.GeoFeature;

import app.result.ResultHolder;

import app.webview.SegmentCollector;

import app.geometry.GeoPoint;

import app.match.PointMatcher;

import java.util.ArrayList;
import java.util.Iterator;

public final class PreviewSupportCheck extends Callback {
    public EnumSetCreator surfaceProvider;

    @Override
    public final boolean check(GeoFeature geoFeature) {
        boolean aspectValid = isAspectValid(geoFeature);
        if (!aspectValid) {
            return false;
        }
        ArrayList list = EntrySnapshot.listOf(geoFeature);
        if (list.size() > 0) {
            EnumSetCreator selectorHolder;
            // Locking on this stops concurrent checks from each building a provider, and the local
            // copy is then used outside the lock.
            synchronized (this) {
                if (surfaceProvider == null) {
                    surfaceProvider = new EnumSetCreator(EntrySnapshot.listOf((GeoFeature) this.target));
                }
                selectorHolder = surfaceProvider;
            }
            ResultHolder resultHolder = new ResultHolder();
            ((Callback) selectorHolder.delegate).process(list, resultHolder);
            if (resultHolder.matched) {
                return true;
            }
        }
        if (geoFeature.getType() == 2 && isPreviewSupported(geoFeature)) {
            return true;
        }
        if (!geoFeature.hasSegments()) {
            return false;
        }
        PointMatcher pointMatcher = new PointMatcher();
        Iterator it = SegmentCollector.collectSegments(geoFeature).iterator();
        while (it.hasNext()) {
            // Any match result other than 2 counts as success; if no point gives one, the check
            // returns false.
            if (pointMatcher.match((GeoPoint) it.next(), (GeoFeature) this.target) != 2) {
                return true;
            }
        }
        return false;
    }

    public PreviewSupportCheck(int i, GeoFeature geoFeature) {
        super(i, geoFeature);
    }
}
