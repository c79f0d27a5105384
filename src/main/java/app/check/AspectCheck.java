/*
 * Accepts a feature only when the inherited aspect check passes and the inherited preview-support
 * check then also passes.
 */
package app.check;

import app.tasks.Callback;

import app.geometry.GeoFeature;

public final class AspectCheck extends Callback {
    @Override
    public final boolean check(GeoFeature geoFeature) {
        if (!isAspectValid(geoFeature)) {
            return false;
        }
        return isPreviewSupported(geoFeature);
    }

    public AspectCheck(int i, GeoFeature geoFeature) {
        super(i, geoFeature);
    }
}
