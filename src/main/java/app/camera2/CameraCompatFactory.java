/*
 * Collects many small, unrelated interface implementations into one class, and the final `kind`
 * field picks the branch taken in `i`, `create` and `construct`. `i` turns element and line
 * parcels into `OcrElement` and `OcrLine` objects. `create` builds worker, adapter or recognizer
 * components from a `ComponentContainer`, and `construct` returns an empty sorted or ordered
 * collection. Most other methods return fixed values: 1 from the initializers, a serialized
 * default `EmptyResult` from the process methods, false or null for profiles. `kind` is the only
 * instance state, and it is set once by a constructor.
 */
package app.camera2;

import app.adapters.CallbackAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.CamcorderProfile;

import androidx.camera.camera2.internal.compat.quirk.UseTorchAsFlashQuirk;

import base.Lists;
import base.Strings;

import cameraimpl.ArrowAnimationListener;
import app.tasks.PointCollection;
import cameraimpl.ProfileSet;

import checks.Preconditions;

import clocks.Clock;

import collectors.OcrTextCollector;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.d4_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.j3_2;

import executors.ExecutorWrapper;

import geometry.FeatureFilter;
import geometry.GeoFeature;

import inject.ComponentContainer;
import inject.Theme;

import java.nio.ByteBuffer;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;

import keys.KeyFunction;

import loaders.AdapterHolder;

import profiles.ProfileHelper;

import protos.EmptyResult;

import providers.Provider;

import recognition.BoxUtils;
import recognition.RecognizerContext;
import recognition.RecognizerFactory;

import reflect.ObjectCreator;
import reflect.OrderedMap;

import services.Worker;
import services.WorkerSelector;

import settings.SettingsPanel;

import sharing.StreamSharing;

import text.OcrElement;
import text.OcrLine;

import types.UseCaseType;

import app.camera3.CameraController;
import app.camera3.CameraTarget;
import usecases.PresenceHolder;

import utils.GeoUtil;

import vision.ElementParcel;
import vision.LineParcel;
import vision.Transform;

public final class CameraCompatFactory implements ArrowAnimationListener, Theme, FeatureFilter, Transform, j3_2, SettingsPanel,
        com.google.android.libraries.vision.visionkit.pipeline.alt.a_2, OcrTextCollector, ProfileHelper, KeyFunction,
        Provider, ObjectCreator, Clock {
    // Selects which of the merged implementations this instance provides.
    public final int kind;

    /**
     * Only `i`, `create` and `construct` read `kind`, and each maps any value it does not list to
     * its default branch.
     */
    public CameraCompatFactory(int kind) {
        this.kind = kind;
    }

    /**
     * Fixes `kind` at 24, which no switch lists, so every switch takes its default branch. The
     * result of `containsType` for the torch quirk class is discarded.
     */
    public CameraCompatFactory(PointCollection pointCollection) {
        this.kind = 24;
        pointCollection.containsType(UseTorchAsFlashQuirk.class);
    }

    /**
     * The tests run in order and the first match wins: CameraController gives PREVIEW,
     * CameraTarget gives IMAGE_CAPTURE, then the video check, then StreamSharing, and anything
     * else gives UNDEFINED.
     */
    public static UseCaseType getUseCaseType(PresenceHolder presenceAdapter) {
        Preconditions.checkNotNullParameter("<this>", presenceAdapter);
        return presenceAdapter instanceof CameraController ? UseCaseType.PREVIEW : presenceAdapter instanceof CameraTarget ? UseCaseType.IMAGE_CAPTURE : GeoUtil.isVideoCapture(presenceAdapter) ? UseCaseType.VIDEO_CAPTURE : presenceAdapter instanceof StreamSharing ? UseCaseType.STREAM_SHARING : UseCaseType.UNDEFINED;
    }

    /**
     * Wall-clock milliseconds, so the value can jump when the system clock is changed.
     */
    @Override
    public long now() {
        return System.currentTimeMillis();
    }

    /**
     * Kind 8 expects an `ElementParcel` and any other kind expects a `LineParcel`. An argument of
     * the wrong type throws ClassCastException at the cast.
     */
    @Override
    public Object i(Object obj) {
        switch (this.kind) {
            case 8: {
                ElementParcel elementParcel = (ElementParcel) obj;
                String value = elementParcel.text;
                ArrayList arrayList = elementParcel.symbols;
                Rect rect = elementParcel.boundingBox;
                // The element is built from text, box and symbols, with an empty string as its
                // last argument.
                return new OcrElement(value, rect, arrayList, "");
            }
            default: {
                LineParcel lineParcel = (LineParcel) obj;
                // The corner points come from the rotated box, and `bounds` is derived from those
                // same corners, so the two agree.
                List cornerPoints = BoxUtils.cornerPoints(lineParcel.box);
                String s = lineParcel.text;
                // Null or empty text becomes "", so the line never carries null text.
                if (Strings.isNullOrEmpty(s)) {
                    s = "";
                }
                Rect bounds = BoxUtils.boundingRect(cornerPoints);
                String rawLanguage = lineParcel.language;
                // A missing language is reported as "und".
                String language = Strings.isNullOrEmpty(rawLanguage) ? "und" : rawLanguage;
                // Each element parcel is mapped through a `CallbackAdapter` of kind 11 to build
                // the line's element list.
                AbstractList elements = Lists.transform(Arrays.asList(lineParcel.elements), new CallbackAdapter(11));
                float f = lineParcel.box.angle;
                return new OcrLine(s, bounds, cornerPoints, language, elements);
            }
        }
    }

    /**
     * Returns field `P` of the cast object, so a non-`d4_2` argument throws ClassCastException.
     */
    @Override
    public String keyOf(Object obj) {
        return ((d4_2) obj).P;
    }

    /**
     * Intentionally empty, as are `flush`, `start` and `waitUntilIdle`.
     */
    @Override
    public void close(long j, long j4, long j5, long j6, long j7) {
    }

    @Override
    public void flush() {
    }

    /**
     * Each call makes a new single-thread executor, so callers do not share a thread and each one
     * owns the executor it gets.
     */
    @Override
    public Object get() {
        return new ExecutorWrapper(Executors.newSingleThreadExecutor());
    }

    /**
     * Drops any user data attached to the feature.
     */
    @Override
    public void filter(GeoFeature geoFeature) {
        geoFeature.userData = null;
    }

    @Override
    public boolean hasProfiles(int i) {
        return false;
    }

    /**
     * Returns null for every id, which matches `hasProfiles` answering false for all ids.
     */
    @Override
    public ProfileSet getProfiles(int i) {
        return null;
    }

    @Override
    public void start(long j) {
    }

    /**
     * Reports success without waiting for anything.
     */
    @Override
    public boolean stop(long j) {
        return true;
    }

    /**
     * Kind 4 gives a `WorkerSelector` over a Worker provider, and kind 5 gives an `AdapterHolder`.
     * Every other kind builds a `RecognizerFactory`, which needs both `RecognizerContext` and
     * `WorkerSelector` to be resolvable from the container.
     */
    @Override
    public Object create(ComponentContainer componentContainer) {
        switch (this.kind) {
            case 4:
                return new WorkerSelector(componentContainer.getProvider(Worker.class));
            case 5:
                return new AdapterHolder(componentContainer.getProvider(CallbackAdapter.class));
            default:
                return new RecognizerFactory((RecognizerContext) componentContainer.get(RecognizerContext.class), (WorkerSelector) componentContainer.get(WorkerSelector.class));
        }
    }

    @Override
    public void waitUntilIdle(long j) {
    }

    /**
     * Kind 25 gives a `TreeSet` and kind 26 a `ConcurrentSkipListMap`. Any other kind gives
     * `OrderedMap(true)`.
     */
    @Override
    public Object construct() {
        switch (this.kind) {
            case 25:
                return new TreeSet();
            case 26:
                return new ConcurrentSkipListMap();
            default:
                return new OrderedMap(true);
        }
    }

    /**
     * Passes the camera id and quality straight to Android's `CamcorderProfile`.
     */
    @Override
    public CamcorderProfile getCamcorderProfile(int i, int i4) {
        return CamcorderProfile.get(i, i4);
    }

    @Override
    public boolean hasCamcorderProfile(int i, int i4) {
        return CamcorderProfile.hasProfile(i, i4);
    }

    /**
     * Ignores every argument and returns handle 1, as the other initializers below do.
     */
    @Override
    public long initialize(byte[] bArr, long j, long j4, long j5, long j6, long j7) {
        return 1;
    }

    @Override
    public long initializeFrameBufferReleaseCallback(long j) {
        return 1;
    }

    @Override
    public long initializeFrameManager() {
        return 1;
    }

    @Override
    public long initializeIsolationCallback() {
        return 1;
    }

    @Override
    public long initializeResultsCallback() {
        return 1;
    }

    /**
     * Whatever the input, returns the bytes of a default `EmptyResult`, as the bitmap and YUV
     * variants do.
     */
    @Override
    public byte[] process(long j, long j4, long j5, byte[] bArr, int i, int i4, int i5, int i6) {
        return EmptyResult.getDefaultInstance().toByteArray();
    }

    @Override
    public byte[] processBitmap(long j, long j4, Bitmap bitmap, int i, int i4, int i5, int i6) {
        return EmptyResult.getDefaultInstance().toByteArray();
    }

    @Override
    public byte[] processYuvFrame(long j, long j4, ByteBuffer byteBuffer, ByteBuffer byteBuffer2, ByteBuffer byteBuffer3, int i, int i4, int i5, int i6, int i7, int i8) {
        return EmptyResult.getDefaultInstance().toByteArray();
    }

    /**
     * The remote version wins: if it is nonzero, `selection` is 1 and the local version is never
     * queried. If it is zero, a nonzero local version gives `selection` -1. If both are zero,
     * `selection` keeps its default. For example, remote 0 and local 5 gives localVersion 5 and
     * selection -1.
     */
    @Override
    public settings.CropBounds select(Context context, String str, settings.VersionLookup versionLookup) {
        settings.CropBounds cropBounds = new settings.CropBounds();
        cropBounds.remoteVersion = versionLookup.getRemoteVersion(context, str, true);
        if (cropBounds.remoteVersion != 0) {
            cropBounds.selection = 1;
        } else {
            cropBounds.localVersion = versionLookup.getLocalVersion(context, str);
            if (cropBounds.localVersion != 0) {
                cropBounds.selection = -1;
            }
        }
        return cropBounds;
    }
}
