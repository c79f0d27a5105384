/*
 * Pairs an owner object with a data object, and each constructor fills the pair from a different
 * source. Subclasses built from a zoom check share that check's lazily created request as their
 * data.
 */
package app.check;

import app.signin.CharacteristicsWrapper;

import app.geometry.GeoFeature;

import app.index.IndexedFeature;

import app.match.KeyHolder;

import app.request.OcrRequest;

import app.util.Precondition2;

import android.hardware.camera2.CameraDevice;
import android.os.Bundle;

public abstract class QueryHolder {
    public final Object data;
    public final Object owner;

    public QueryHolder(Bundle bundle, String str) {
        Precondition2.checkNotNullParameter("data", bundle);
        this.owner = str;
        this.data = bundle;
    }

    public QueryHolder(CameraDevice cameraDevice, CharacteristicsWrapper characteristicsWrapper) {
        this.owner = cameraDevice;
        this.data = characteristicsWrapper;
    }

    public QueryHolder(ZoomCheck zoomCheck) {
        this.owner = zoomCheck;
        // The request is created under the zoom check's own lock, so every holder built from the
        // same check gets the same request instance.
        synchronized (zoomCheck) {
            if (zoomCheck.stateHolder == null) {
                zoomCheck.stateHolder = new OcrRequest((GeoFeature) zoomCheck.target);
            }
            this.data = zoomCheck.stateHolder;
        }
    }

    public QueryHolder(GeoFeature geoFeature, GeoFeature otherFeature) {
        this.owner = new KeyHolder(0);
        // The key is the larger of the two sort keys, and when they are equal the first feature's
        // key is kept.
        if (geoFeature.meta.sortKey.compareTo(otherFeature.meta.sortKey) >= 0) {
            ((KeyHolder) this.owner).key = geoFeature.meta.sortKey;
        } else {
            ((KeyHolder) this.owner).key = otherFeature.meta.sortKey;
        }
        // Indices 0 and 1 record the argument order of the two features.
        this.data = new IndexedFeature[]{new IndexedFeature(0, geoFeature), new IndexedFeature(1, otherFeature)};
    }
}
