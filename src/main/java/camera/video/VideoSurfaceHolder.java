/*
 * Bundles several unrelated roles into one class; each constructor sets kind and decides what
 * owner, resource and flag hold, and so which methods apply. As an ImageReaderProxy it wraps an
 * ImageReader and runs each reader call under a lock object. Other instances keep request queues
 * split into name buckets, drain a callback task queue with one active drainer, or report stream
 * source state when a future succeeds. They also turn geometry into offset outlines stored as
 * overlay regions, or pick an object creator for a type token. Static helpers narrow and resolve
 * dynamic range constraints.
 */
package camera.video;

import app.adapters.CallbackAdapter;

import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.media.ImageReader;
import android.text.TextUtils;
import android.view.Surface;

import app.component.CacheKey;

import app.camera3.CloseableStream;
import app.camera3.DynamicRange;
import camera.ImageAvailableForwarder;
import app.camera3.ImageProxyImpl;

import cameracompat.CameraCharacteristicsHolder;

import app.signin.CharacteristicsWrapper;

import app.task.DefaultCollectionCreator;

import app.camera2.CameraCompatFactory;

import constructors.ConstructorCreator;

import app.tasks.ImageAvailableCallback;
import app.tasks.SurfaceUpdateListener;

import creators.ErrorCreator;
import creators.ObjectCreator;
import creators.TypeUtil;

import dispatch.Dispatcher;

import dynamicrange.DynamicRangeConstraints;

import app.bridge.EnumMapCreator;

import enumset.EnumSetCreator;

import errors.ErrorAdapter;

import futures.StreamHandle;

import geom.ArcShape;
import geom.ArrayNode;
import geom.CurveShape;
import geom.EllipseShape;
import geom.GeoFeature;
import geom.GeoPoint;
import geom.GeometryUtils;
import geom.GroupNode;
import geom.LayoutInfo;
import geom.LineShape;
import geom.PolygonShape;

import handler.MainThreadHandler;

import host.Host;

import metric.DistanceUtil;

import offset.LineSimplifier;
import offset.PathSmoother;
import offset.SegmentGenerator;

import overlay.OverlayRegion;

import app.overlay.RecordingSession;
import app.overlay.RequestQueue;
import app.overlay.SessionSnapshot;
import app.overlay.TransitionEvent;

import reader.ImageReaderProxy;

import reflection.ReflectionHelper;

import sets.SetCreator;

import streams.StreamConfig;

import style.StrokeStyle;

import tasks.CallbackTask;
import tasks.DrainEvent;

import types.TypeToken;

import app.collect.AccessFilter;
import app.collect.Check;
import app.collect.Logger2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.Executor;

public final class VideoSurfaceHolder implements ImageReaderProxy, SurfaceUpdateListener {
    /**
     * Set by each constructor; in the shown code only toString reads it, to print the map held by
     * kind 8.
     */
    public final int kind;
    /**
     * Its type depends on the constructor: a lock object, a bucket map, a region list, a task
     * deque, a stream session, a filter list or a characteristics wrapper. Methods cast it without
     * checking, so calling a method meant for another kind throws ClassCastException.
     */
    public Object owner;
    /**
     * Holds the main object for the kind, such as the ImageReader, the default RequestQueue, the
     * creator map or the stream handle; some methods also use it as a lock.
     */
    public Object resource;
    /**
     * Meaning depends on the role: per-name buckets enabled, a drain in progress, streaming state,
     * no image listener registered, Unsafe allowed, or the ten-bit capability present.
     */
    public boolean flag;

    /**
     * Leaves owner, resource and flag at null and false; they are public and must be assigned
     * before any method that casts them is used.
     */
    public VideoSurfaceHolder(int kind, boolean skipSetup) {
        this.kind = kind;
    }

    public VideoSurfaceHolder(int kind) {
        this.kind = kind;
        // Kind 6 gets only a lock object and creates its task deque on the first enqueue; other
        // kinds get a default RequestQueue plus an empty insertion-ordered map that getBucket
        // fills with named buckets.
        switch (kind) {
            case 6:
                this.resource = new Object();
                return;
            default:
                this.resource = new RequestQueue();
                this.owner = new LinkedHashMap<>();
                return;
        }
    }

    /**
     * The host and dispatcher are not stored; the instance gets a lock object and an empty list,
     * the shape addPathSegments appends regions to.
     */
    public VideoSurfaceHolder(Host host, Dispatcher dispatcher) {
        this.kind = 2;
        this.resource = new Object();
        this.owner = new ArrayList<>();
    }

    /**
     * Chooses the queue that should hold an entry for the key, falling back to the default queue
     * stored in resource.
     */
    public RequestQueue getBucketFor(CacheKey cacheKey) {
        RequestQueue requestQueue = (RequestQueue) this.resource;
        if (cacheKey == null) {
            return requestQueue;
        }
        String name = (String) cacheKey.packageName;
        RequestQueue bucket = getBucket(name);
        // With per-name buckets, the named bucket is used only if its current snapshot's settings
        // id equals the key's id; a missing or different id sends the lookup to the default queue.
        if (this.flag) {
            CacheKey currentKey = bucket.peek(name).settings;
            if (currentKey == null || !((String) currentKey.id).equals((String) cacheKey.id)) {
                return requestQueue;
            }
        }
        return bucket;
    }

    /**
     * Builds an outline offset by distance around the given points and appends it, with its two
     * location codes, to the region list in owner. side chooses which side of a ring is offset;
     * leftLocation and rightLocation end up in the stroke style.
     */
    public void addPathSegments(GeoPoint[] points, double distance, int side, int leftLocation, int rightLocation) {
        double area;
        // A zero offset of a point or a two-point line would produce no outline, so nothing is
        // done.
        if (distance == 0.0d && points.length < 3) {
            return;
        }
        boolean negativeArea = false;
        if (points.length < 3) {
            area = 0.0d;
        } else {
            // Signed area with the first point as origin: half the sum over inner indices of
            // (y[i-1] - y[i+1]) * (x[i] - x0). For the closed unit square
            // (0,0),(1,0),(1,1),(0,1),(0,0) the terms are -1, -1 and 0, giving area -1, so this
            // counter-clockwise ring counts as negative.
            double x0 = points[0].x;
            double sum = 0.0d;
            for (int i = 1; i < points.length - 1; i++) {
                sum += (points[i - 1].y - points[i + 1].y) * (points[i].x - x0);
            }
            area = sum / 2.0d;
        }
        if (area < 0.0d) {
            negativeArea = true;
        }
        // When flag and the sign of the area disagree, the ring is treated as reversed: side 1 and
        // 2 swap and so do the two locations. In the unit square example with flag false, this
        // swap happens.
        if (points.length >= 3 && (this.flag ^ negativeArea)) {
            if (side == 1) {
                side = 2;
            } else if (side == 2) {
                side = 1;
            }
            int swapped = leftLocation;
            leftLocation = rightLocation;
            rightLocation = swapped;
        }
        PathSmoother pathSmoother = (PathSmoother) this.resource;
        pathSmoother.distance = distance;
        GeoPoint[] curve;
        // One or two points become a closed buffer only for a positive distance; zero or negative
        // distance gives no curve and therefore no region.
        if (points.length <= 2) {
            pathSmoother.distance = distance;
            if (distance != 0.0d) {
                if (!(distance < 0.0d)) {
                    SegmentGenerator generator = pathSmoother.createSegmentGenerator(Math.abs(distance));
                    CameraCompatFactory parameters = (CameraCompatFactory) pathSmoother.parameters;
                    if (points.length <= 1) {
                        GeoPoint point = points[0];
                        parameters.getClass();
                        // The ring starts at the point shifted right by the offset distance,
                        // matching angle 0 of the full-circle fillet that follows.
                        GeoPoint start = new GeoPoint(point.x + generator.distance, point.y);
                        generator.segments.addPoint(start);
                        // a full circle around the single point
                        generator.addFillet(point, 0.0d, 6.283185307179586d, -1, generator.distance);
                        generator.segments.closeRing();
                    } else {
                        parameters.getClass();
                        double currentDistance = pathSmoother.distance;
                        ((CameraCompatFactory) pathSmoother.parameters).getClass();
                        // Simplification tolerance is 1% of the offset; a distance of 5 gives
                        // 0.05.
                        double tolerance = currentDistance * 0.01d;
                        GeoPoint[] forward = LineSimplifier.simplify(points, tolerance);
                        int forwardLength = forward.length;
                        int last = forwardLength - 1;
                        // Forward pass: one side of the line is built from the first segment to
                        // the end, then a last segment caps the far end.
                        generator.initSideSegments(forward[0], forward[1], 1);
                        for (int i = 2; i <= last; i++) {
                            generator.addNextSegment(forward[i], true);
                        }
                        generator.segments.addPoint(generator.lastSegment.end);
                        generator.addLastSegment(forward[forwardLength - 2], forward[last]);
                        // Backward pass: the line is walked from its end back to the start,
                        // building the other side and the cap at the start, and closing the ring
                        // joins both sides into one outline.
                        GeoPoint[] backward = LineSimplifier.simplify(points, -tolerance);
                        int backwardLength = backward.length;
                        generator.initSideSegments(backward[backwardLength - 1], backward[backwardLength - 2], 1);
                        for (int i = backwardLength - 3; i >= 0; i--) {
                            generator.addNextSegment(backward[i], true);
                        }
                        generator.segments.addPoint(generator.lastSegment.end);
                        generator.addLastSegment(backward[1], backward[0]);
                        generator.segments.closeRing();
                    }
                    curve = (GeoPoint[]) ((ArrayList) generator.segments.points).toArray(PathSmoother.EMPTY_POINTS);
                } else {
                    ((CameraCompatFactory) pathSmoother.parameters).getClass();
                    curve = null;
                }
            } else {
                curve = null;
            }
        } else if (distance == 0.0d) {
            // A ring with zero offset is copied point by point, so later changes to the region do
            // not reach the caller's points.
            int length = points.length;
            curve = new GeoPoint[length];
            for (int i = 0; i < length; i++) {
                curve[i] = points[i].copy();
            }
        } else {
            SegmentGenerator generator = pathSmoother.createSegmentGenerator(distance);
            double currentDistance = pathSmoother.distance;
            ((CameraCompatFactory) pathSmoother.parameters).getClass();
            double tolerance = currentDistance * 0.01d;
            // Side 2 simplifies with a negative tolerance, the sign the two-point case uses for
            // its backward pass.
            GeoPoint[] simplified = LineSimplifier.simplify(points, side == 2 ? -tolerance : tolerance);
            int length = simplified.length;
            int last = length - 1;
            // The first segment runs from the second-to-last point to the first; for a closed ring
            // whose last point repeats the first, that is the edge entering the first vertex.
            generator.initSideSegments(simplified[length - 2], simplified[0], side);
            for (int i = 1; i <= last; i++) {
                // addStartPoint is false only for the first step, after initSideSegments has
                // started the ring.
                boolean addStartPoint = i != 1;
                generator.addNextSegment(simplified[i], addStartPoint);
            }
            generator.segments.closeRing();
            curve = (GeoPoint[]) ((ArrayList) generator.segments.points).toArray(PathSmoother.EMPTY_POINTS);
        }
        // For rings of 4 to 8 points whose offset curve has at most four points per input point,
        // the curve is discarded if all its tested points and edge midpoints lie within 99% of the
        // offset from the input. With distance 10 the limit is 9.9; one point beyond 9.9 keeps the
        // curve.
        if (distance != 0.0d && points.length > 3 && points.length < 9 && curve.length <= points.length * 4) {
            double limit = Math.abs(distance) * 0.99d;
            int index = 0;
            while (true) {
                if (index >= curve.length - 1) {
                    // every point of the curve lies within the distance, so nothing is added
                    return;
                }
                GeoPoint point = curve[index];
                if (DistanceUtil.distanceToPoints(point, points) > limit) {
                    break;
                }
                GeoPoint next = curve[index < curve.length - 1 ? index + 1 : 0];
                if (DistanceUtil.distanceToPoints(new GeoPoint((point.x + next.x) / 2.0d, (point.y + next.y) / 2.0d), points) > limit) {
                    break;
                }
                index++;
            }
        }
        // A null or one-point curve cannot form a region.
        if (curve == null || curve.length < 2) {
            return;
        }
        // The stroke style carries the location codes after any swap above.
        OverlayRegion region = new OverlayRegion(curve, new StrokeStyle(0, leftLocation, rightLocation));
        ((ArrayList) this.owner).add(region);
    }

    /**
     * Empty features add nothing. A polygon group offsets its shell with zero distance on side 1
     * with locations 2 and 0, then each hole on side 2 with locations 0 and 2.
     */
    public void addShape(GeoFeature geoFeature) {
        if (geoFeature.isEmpty()) {
            return;
        }
        if (geoFeature instanceof GroupNode) {
            GroupNode groupNode = (GroupNode) geoFeature;
            GeoPoint[] shellPoints = GeometryUtils.removeRepeatedPoints(groupNode.shell.sequence.coordinates);
            // A shell of fewer than 3 distinct points is skipped together with all its holes.
            if (shellPoints.length >= 3) {
                addPathSegments(shellPoints, 0.0d, 1, 2, 0);
                int index = 0;
                while (true) {
                    LayoutInfo[] holes = groupNode.holes;
                    if (index >= holes.length) {
                        return;
                    }
                    addPathSegments(GeometryUtils.removeRepeatedPoints(holes[index].sequence.coordinates), 0.0d, 2, 0, 2);
                    index++;
                }
            }
        } else {
            PathSmoother pathSmoother = (PathSmoother) this.resource;
            // Line and arc features add no regions; curve, polygon, ellipse and array features are
            // handled by recursing through their parts.
            if (geoFeature instanceof LineShape) {
                pathSmoother.getClass();
            } else if (geoFeature instanceof ArcShape) {
                // this shape adds no segments
            } else if (geoFeature instanceof CurveShape) {
                addShapeGroup((CurveShape) geoFeature);
            } else if (geoFeature instanceof PolygonShape) {
                addShapeGroup((PolygonShape) geoFeature);
            } else if (geoFeature instanceof EllipseShape) {
                addShapeGroup((EllipseShape) geoFeature);
            } else {
                // Any other feature type throws UnsupportedOperationException naming its class.
                if (!(geoFeature instanceof ArrayNode)) {
                    throw new UnsupportedOperationException(geoFeature.getClass().getName());
                }
                addShapeGroup((ArrayNode) geoFeature);
            }
        }
    }

    /**
     * Parts are visited depth-first in array order, with nested groups going back through
     * addShape.
     */
    public void addShapeGroup(ArrayNode arrayNode) {
        int index = 0;
        while (true) {
            GeoFeature[] parts = arrayNode.parts;
            if (index >= parts.length) {
                return;
            }
            addShape(parts[index]);
            index++;
        }
    }

    /**
     * Reader calls run under the owner lock, so they cannot interleave with close or a listener
     * change.
     */
    @Override
    public int getWidth() {
        int width;
        synchronized (this.owner) {
            width = ((ImageReader) this.resource).getWidth();
        }
        return width;
    }

    @Override
    public int getHeight() {
        int height;
        synchronized (this.owner) {
            height = ((ImageReader) this.resource).getHeight();
        }
        return height;
    }

    /**
     * Runs queued tasks until the queue is empty, letting only one caller drain at a time; flag
     * marks a drain in progress, and resource is the lock shared with enqueue.
     */
    public void drainQueue(DrainEvent drainEvent) {
        synchronized (this.resource) {
            // With no deque yet or another drain already running, the call returns and leaves the
            // tasks to that drain.
            if (((ArrayDeque) this.owner) != null) {
                if (!this.flag) {
                    this.flag = true;
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        while (true) {
            CallbackTask callbackTask;
            // Each poll takes the lock, but dispatch runs outside it, so a task that enqueues more
            // work does not block and its new task is picked up by this same loop.
            synchronized (this.resource) {
                callbackTask = (CallbackTask) ((ArrayDeque) this.owner).poll();
                // flag is cleared under the same lock that saw the empty queue, so a task enqueued
                // afterwards finds no drain marked and its caller's drainQueue starts a new one.
                if (callbackTask == null) {
                    this.flag = false;
                    return;
                }
            }
            callbackTask.dispatch(drainEvent);
        }
    }

    /**
     * A null key is never contained; otherwise the entry is looked up under the lock of the bucket
     * chosen by getBucketFor.
     */
    public synchronized boolean contains(CacheKey cacheKey) {
        RequestQueue bucketFor;
        boolean found = false;
        if (cacheKey == null) {
            return false;
        }
        bucketFor = getBucketFor(cacheKey);
        synchronized (bucketFor) {
            if (bucketFor.findEntry(cacheKey) != null) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Updates the session's source state after the stream future succeeds.
     */
    @Override
    public void onSuccess(Object obj) {
        Void result = (Void) obj;
        VideoStreamSession videoStreamSession = (VideoStreamSession) this.owner;
        // Results for a handle that is no longer the session's current one are ignored, as are all
        // results once sourceState is 3.
        if (((StreamHandle) this.resource) != videoStreamSession.streamHandle || videoStreamSession.sourceState == 3) {
            return;
        }
        // The streaming flag maps to state 1 and its absence to 2; the output is told only when
        // this changes the state, so repeated successes give no duplicate callbacks.
        int state = this.flag ? 1 : 2;
        if (state != videoStreamSession.sourceState) {
            videoStreamSession.sourceState = state;
            videoStreamSession.getOutput().onSourceStateChanged(state);
        }
    }

    /**
     * Uses resource as the lock that drainQueue also uses; with the kind-6 constructor owner
     * starts null, so the first call creates the deque.
     */
    public void enqueue(CallbackTask callbackTask) {
        synchronized (this.resource) {
            if (((ArrayDeque) this.owner) == null) {
                this.owner = new ArrayDeque<>();
            }
            ((ArrayDeque) this.owner).add(callbackTask);
        }
    }

    /**
     * The bucket is chosen by getBucket, so with per-name buckets the key is trimmed and
     * lower-cased before lookup.
     */
    public synchronized SessionSnapshot getEntry(String key) {
        return getBucket(key).peek(key);
    }

    public synchronized TransitionEvent getEntryAt(String key, int value, long time) {
        return getBucket(key).cancelByKey(key, value, time);
    }

    /**
     * Reads only the default queue's entry for its active key; named buckets are not consulted.
     */
    public synchronized SessionSnapshot getLatestEntry() {
        RequestQueue requestQueue = (RequestQueue) this.resource;
        SessionSnapshot snapshot;
        synchronized (requestQueue) {
            snapshot = requestQueue.peek(requestQueue.activeKey);
        }
        return snapshot;
    }

    /**
     * True only when the key is non-null, an entry for it exists in the chosen bucket and that
     * bucket reports the entry as active.
     */
    public synchronized boolean hasValidEntry(CacheKey cacheKey) {
        boolean valid = false;
        if (cacheKey != null) {
            RequestQueue bucketFor = getBucketFor(cacheKey);
            synchronized (bucketFor) {
                RecordingSession entry = bucketFor.findEntry(cacheKey);
                if (entry != null && bucketFor.isActive(entry)) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * For an active entry, the bucket is invalidated and the entry is reset: elapsed goes to 0,
     * running to false, and phase to 5 if updatedAt is positive, else 3. An entry with updatedAt 0
     * thus ends in phase 3.
     */
    public synchronized void resetEntry(CacheKey cacheKey) {
        if (cacheKey != null) {
            RequestQueue bucketFor = getBucketFor(cacheKey);
            synchronized (bucketFor) {
                RecordingSession entry = bucketFor.findEntry(cacheKey);
                if (entry != null && bucketFor.isActive(entry)) {
                    bucketFor.invalidate();
                    entry.elapsed = 0L;
                    entry.running = false;
                    entry.phase = entry.updatedAt > 0L ? 5 : 3;
                }
            }
        }
    }

    @Override
    public int getMaxImages() {
        int maxImages;
        synchronized (this.owner) {
            maxImages = ((ImageReader) this.resource).getMaxImages();
        }
        return maxImages;
    }

    @Override
    public int getImageFormat() {
        int imageFormat;
        synchronized (this.owner) {
            imageFormat = ((ImageReader) this.resource).getImageFormat();
        }
        return imageFormat;
    }

    /**
     * Cancellation is dropped without logging; any other failure is logged under the VideoCapture
     * tag and not rethrown.
     */
    @Override
    public void onFailure(Throwable throwable) {
        if (throwable instanceof CancellationException) {
            return;
        }
        Logger2.error("VideoCapture", "Surface update completed with unexpected exception", throwable);
    }

    @Override
    public Surface getSurface() {
        Surface surface;
        synchronized (this.owner) {
            surface = ((ImageReader) this.resource).getSurface();
        }
        return surface;
    }

    /**
     * A RuntimeException carrying exactly the reader-not-initialized message is treated as no
     * image and yields null; any other RuntimeException propagates. An available image is wrapped
     * in ImageProxyImpl.
     */
    @Override
    public CloseableStream acquireLatestImage() {
        synchronized (this.owner) {
            Image image;
            try {
                image = ((ImageReader) this.resource).acquireLatestImage();
            } catch (RuntimeException e) {
                if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
                    throw e;
                }
                image = null;
            }
            if (image != null) {
                return new ImageProxyImpl(image);
            }
        }
        return null;
    }

    /**
     * Same handling as acquireLatestImage, but takes the next queued image instead of the newest.
     */
    @Override
    public CloseableStream acquireNextImage() {
        synchronized (this.owner) {
            Image image;
            try {
                image = ((ImageReader) this.resource).acquireNextImage();
            } catch (RuntimeException e) {
                if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
                    throw e;
                }
                image = null;
            }
            if (image != null) {
                return new ImageProxyImpl(image);
            }
        }
        return null;
    }

    /**
     * Without per-name buckets, returns the default queue's own key list. With them, it gathers
     * keys from every named bucket in creation order, and the default queue's keys are not
     * included.
     */
    public synchronized ArrayList listAllKeys() {
        ArrayList arrayList;
        arrayList = new ArrayList();
        if (!this.flag) {
            return ((RequestQueue) this.resource).listKeys();
        }
        for (RequestQueue requestQueue : (Collection<RequestQueue>) ((LinkedHashMap) this.owner).values()) {
            arrayList.addAll(requestQueue.listKeys());
        }
        return arrayList;
    }

    @Override
    public void close() {
        synchronized (this.owner) {
            ((ImageReader) this.resource).close();
        }
    }

    /**
     * flag goes false while a listener is registered; callbacks are delivered through
     * ImageAvailableForwarder on the handler from MainThreadHandler.get().
     */
    @Override
    public void setOnImageAvailableListener(ImageAvailableCallback listener, Executor executor) {
        synchronized (this.owner) {
            this.flag = false;
            ImageAvailableForwarder forwarder = new ImageAvailableForwarder(this, executor, listener);
            ((ImageReader) this.resource).setOnImageAvailableListener(forwarder, MainThreadHandler.get());
        }
    }

    /**
     * flag is true whenever no listener is set: after construction and after this call.
     */
    @Override
    public void clearOnImageAvailableListener() {
        synchronized (this.owner) {
            this.flag = true;
            ((ImageReader) this.resource).setOnImageAvailableListener(null, null);
        }
    }

    /**
     * Narrows the allowed set in place to its intersection with the constraints reported for the
     * dynamic range. Existing {A, B} and constraints {B, C} leave {B}.
     */
    public static void updateConstraints(HashSet hashSet, DynamicRange dynamicRange, CharacteristicsWrapper characteristicsWrapper) {
        // An empty set is a precondition failure, since intersecting could never make it valid
        // again.
        Check.checkState("Cannot update already-empty constraints.", !hashSet.isEmpty());
        Set constraints = ((DynamicRangeConstraints) characteristicsWrapper.constraints).getConstraints(dynamicRange);
        // Empty constraints from the characteristics leave the set unchanged.
        if (!constraints.isEmpty()) {
            HashSet existing = new HashSet(hashSet);
            hashSet.retainAll(constraints);
            // When the intersection is empty, the set has already been cleared before the
            // exception; the message lists the copy taken beforehand.
            if (hashSet.isEmpty()) {
                throw new IllegalArgumentException("Constraints of dynamic range cannot be combined with existing constraints.\nDynamic range:\n  " + dynamicRange + "\nConstraints:\n  " + TextUtils.join("\n  ", constraints) + "\nExisting constraints:\n  " + TextUtils.join("\n  ", existing));
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 8:
                return ((HashMap) this.resource).toString();
            default:
                return super.toString();
        }
    }

    /**
     * Kind 8 serves newObjectCreator: resource maps types to registered creators, flag allows the
     * Unsafe fallback, and owner holds the filters passed to TypeUtil.checkFilters.
     */
    public VideoSurfaceHolder(HashMap hashMap, boolean useUnsafe, ArrayList arrayList) {
        this.kind = 8;
        this.resource = hashMap;
        this.flag = useUnsafe;
        this.owner = arrayList;
    }

    /**
     * With per-name buckets and a non-null name, the name is trimmed and lower-cased with the root
     * locale, so " Foo " and "foo" share one bucket, created on first use. Otherwise the default
     * queue is returned.
     */
    public RequestQueue getBucket(String name) {
        if (this.flag && name != null) {
            String lowerCase = name.trim().toLowerCase(Locale.ROOT);
            LinkedHashMap linkedHashMap = (LinkedHashMap) this.owner;
            RequestQueue requestQueue = (RequestQueue) linkedHashMap.get(lowerCase);
            if (requestQueue == null) {
                requestQueue = new RequestQueue();
                linkedHashMap.put(lowerCase, requestQueue);
            }
            return requestQueue;
        }
        return (RequestQueue) this.resource;
    }

    /**
     * A candidate outside the allowed set is rejected with a debug log before any encoding or
     * bit-depth comparison.
     */
    public static boolean isCandidateValid(DynamicRange requested, DynamicRange candidate, HashSet hashSet) {
        if (!hashSet.contains(candidate)) {
            Logger2.debug("DynamicRangeResolver", "Candidate Dynamic range is not within constraints.\nDynamic range to resolve:\n  " + requested + "\nCandidate dynamic range:\n  " + candidate);
            return false;
        }
        return isCompatible(requested, candidate);
    }

    public VideoSurfaceHolder(VideoStreamSession videoStreamSession, StreamHandle streamHandle, boolean streaming) {
        this.kind = 0;
        this.owner = videoStreamSession;
        this.resource = streamHandle;
        this.flag = streaming;
    }

    /**
     * Requested encoding 0 accepts any candidate encoding, requested 2 accepts any except 1, and
     * any other value must match exactly. Requested bit depth 0 accepts any depth; otherwise
     * depths must be equal. Requested (3, 10) against candidate (3, 8) fails on depth.
     */
    public static boolean isCompatible(DynamicRange requested, DynamicRange candidate) {
        // The candidate must be fully specified; the requested range may leave encoding or depth
        // open.
        Check.checkState("Fully specified range is not actually fully specified.", candidate.isFullySpecified());
        int requestedEncoding = requested.encoding;
        int candidateEncoding = candidate.encoding;
        if (requestedEncoding == 2 && candidateEncoding == 1 || requestedEncoding != 2 && requestedEncoding != 0 && requestedEncoding != candidateEncoding) {
            return false;
        }
        int bitDepth = requested.bitDepth;
        return bitDepth == 0 || bitDepth == candidate.bitDepth;
    }

    /**
     * flag starts true because no image listener is registered yet; owner is a private lock for
     * all reader calls.
     */
    public VideoSurfaceHolder(ImageReader imageReader) {
        this.kind = 9;
        this.owner = new Object();
        this.flag = true;
        this.resource = imageReader;
    }

    /**
     * Stores the flag, the string and the stream config as given; no other method in the class
     * reads them for this kind.
     */
    public VideoSurfaceHolder(boolean enabled, String str, StreamConfig streamConfig) {
        this.kind = 5;
        this.flag = enabled;
        this.resource = str;
        this.owner = streamConfig;
    }

    /**
     * Returns the first candidate, in the set's insertion order, whose encoding is not 1 and that
     * passes isCandidateValid, or null if none does.
     */
    public static DynamicRange resolveDynamicRange(DynamicRange dynamicRange, LinkedHashSet linkedHashSet, HashSet hashSet) {
        // A request with encoding 1 is never resolved here.
        if (dynamicRange.encoding == 1) {
            return null;
        }
        Iterator it = linkedHashSet.iterator();
        while (it.hasNext()) {
            DynamicRange candidate = (DynamicRange) it.next();
            // A null or not fully specified candidate fails the check instead of being skipped.
            Check.checkNotNull("Fully specified DynamicRange cannot be null.", candidate);
            Check.checkState("Fully specified DynamicRange must have fully defined encoding.", candidate.isFullySpecified());
            if (candidate.encoding != 1 && isCandidateValid(dynamicRange, candidate, hashSet)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Interfaces also carry the abstract modifier, so the interface test must come first for
     * interfaces to get their own message. Concrete classes yield null.
     */
    public static String checkInstantiable(Class<?> cls) {
        int modifiers = cls.getModifiers();
        if (Modifier.isInterface(modifiers)) {
            return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: ".concat(cls.getName());
        }
        if (Modifier.isAbstract(modifiers)) {
            return "Abstract classes can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Class name: ".concat(cls.getName());
        }
        return null;
    }

    public VideoSurfaceHolder(CameraCharacteristicsHolder cameraCharacteristicsHolder) {
        this.kind = 7;
        this.resource = cameraCharacteristicsHolder;
        this.owner = CharacteristicsWrapper.fromCharacteristics(cameraCharacteristicsHolder);
        // Absent capabilities leave the flag false.
        int[] capabilities = (int[]) cameraCharacteristicsHolder.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        boolean supported = false;
        if (capabilities != null) {
            for (int capability : capabilities) {
                // 18 is the ten-bit dynamic range capability
                if (capability == 18) {
                    supported = true;
                    break;
                }
            }
        }
        this.flag = supported;
    }

    /**
     * Tries creation strategies in a fixed order. EnumSet and EnumMap types come first, then a
     * no-argument constructor, then default implementations for collection and map interfaces.
     * After an instantiability check, the last step is the Unsafe path when flag allows it,
     * otherwise an error creator.
     */
    public ObjectCreator newObjectCreator(TypeToken typeToken) {
        ObjectCreator objectCreator;
        HashMap hashMap = (HashMap) this.resource;
        Type type = typeToken.type;
        if (hashMap.get(type) != null) {
            throw new ClassCastException();
        }
        Class cls = typeToken.rawType;
        if (hashMap.get(cls) != null) {
            throw new ClassCastException();
        }
        if (EnumSet.class.isAssignableFrom(cls)) {
            objectCreator = new EnumSetCreator(22, type);
        } else if (cls == EnumMap.class) {
            objectCreator = new EnumMapCreator(25, type);
        } else {
            objectCreator = null;
        }
        if (objectCreator != null) {
            return objectCreator;
        }
        TypeUtil.checkFilters((ArrayList) this.owner);
        ObjectCreator constructorCreator = null;
        // Abstract types and interfaces skip the constructor step; a class without a declared
        // no-argument constructor falls through to the later steps.
        if (!Modifier.isAbstract(cls.getModifiers())) {
            Constructor declaredConstructor;
            try {
                declaredConstructor = cls.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                declaredConstructor = null;
            }
            if (declaredConstructor != null) {
                AccessFilter accessFilter = ReflectionHelper.accessFilter;
                String failure;
                try {
                    // If the constructor cannot be made accessible, an error creator carrying the
                    // reason is returned instead of trying later strategies.
                    declaredConstructor.setAccessible(true);
                    failure = null;
                } catch (Exception e) {
                    failure = "Failed making constructor '" + ReflectionHelper.describeConstructor(declaredConstructor)
                            + "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: "
                            + e.getMessage();
                }
                if (failure != null) {
                    constructorCreator = new ErrorCreator(1, failure);
                } else {
                    constructorCreator = new ConstructorCreator(25, declaredConstructor);
                }
            }
        }
        if (constructorCreator != null) {
            return constructorCreator;
        }
        // More specific interfaces are tested first, because a SortedSet is also a Set. A List
        // interface matches none of the set or queue tests and gets DefaultCollectionCreator(26).
        if (Collection.class.isAssignableFrom(cls)) {
            if (SortedSet.class.isAssignableFrom(cls)) {
                objectCreator = new CameraCompatFactory(25);
            } else if (Set.class.isAssignableFrom(cls)) {
                objectCreator = new SetCreator(25);
            } else if (Queue.class.isAssignableFrom(cls)) {
                objectCreator = new CallbackAdapter(26);
            } else {
                objectCreator = new DefaultCollectionCreator(26);
            }
        } else if (Map.class.isAssignableFrom(cls)) {
            // ConcurrentNavigableMap is tested before ConcurrentMap and SortedMap, since it
            // extends both.
            if (ConcurrentNavigableMap.class.isAssignableFrom(cls)) {
                objectCreator = new CameraCompatFactory(26);
            } else if (ConcurrentMap.class.isAssignableFrom(cls)) {
                objectCreator = new SetCreator(26);
            } else if (SortedMap.class.isAssignableFrom(cls)) {
                objectCreator = new CallbackAdapter(27);
            } else {
                // For a plain map, the key type decides the creator; raw maps count as
                // String-keyed. Map<Integer, String> has an Integer key and gets
                // DefaultCollectionCreator(27).
                Class keyClass = String.class;
                if (type instanceof ParameterizedType) {
                    Type keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
                    Objects.requireNonNull(keyType);
                    Type canonicalKeyType = TypeUtil.canonicalize(keyType);
                    keyClass = TypeUtil.getRawType(canonicalKeyType);
                    canonicalKeyType.hashCode();
                }
                if (!String.class.isAssignableFrom(keyClass)) {
                    objectCreator = new DefaultCollectionCreator(27);
                } else {
                    objectCreator = new CameraCompatFactory(27);
                }
            }
        } else {
            objectCreator = null;
        }
        if (objectCreator != null) {
            return objectCreator;
        }
        // Reached only by types that are neither collections nor maps and have no usable
        // no-argument constructor; interfaces and abstract classes stop here with their error
        // message.
        String checkInstantiable = checkInstantiable(cls);
        if (checkInstantiable != null) {
            return new ErrorAdapter(1, checkInstantiable);
        }
        if (this.flag) {
            objectCreator = new EnumMapCreator(24, cls);
        } else {
            objectCreator = new ErrorCreator(0, "Unable to create instance of " + cls + "; usage of JDK Unsafe is disabled. Registering an InstanceCreator or a TypeAdapter for this type, adding a no-args constructor, or enabling usage of JDK Unsafe may fix this problem.");
        }
        return objectCreator;
    }
}
