/*
 * The four untyped fields capacity, items, state and listener take a different meaning in each
 * method. They serve as a bounded LRU pool of closeable elements guarded by a lock object, a
 * visitor that marks crossing constraints, a collector that indexes markers, a referrer service
 * query, and a provider of audio encoder settings. Callers must fill the fields with the exact
 * types each method casts them to, or the call fails with ClassCastException.
 */
package app.pool;

import app.camera.ComponentHolder;

import app.tasks.ClockSource;
import app.tasks.SurfaceBuilder;

import app.geo.BoundsBox;
import app.geo.GeoPoint;

import app.track.OverlayRegion;
import app.track.Track;

import app.marker.Marker;

import app.route.Route;

import app.index.Index;

import app.constraint.Constraint;

import app.visitor.ConstraintVisitor;

import app.provider.ValueProvider;

import app.callback.EventCallback;

import app.util.SegmentLookup;
import app.util.ReferrerLog;
import app.util.BitrateCalc;

import app.collect.Logger2;

import app.camera3.CloseableStream;

import camera.video.AudioConfig;

import app.audio.AudioRecordSettings;

import app.referrer.ReferrerBinder;
import app.referrer.ReferrerStub;

import app.service.ServiceHandle;

import app.creator.ConstructorCreator;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Range;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class InstallReferrerClient implements ConstraintVisitor, ValueProvider {

                public int capacity;
                public Object items;
    public Object state;
    public Object listener;

    public InstallReferrerClient() {


    }

    /**
     * Sets up the pool role: state becomes the lock object, items a deque sized to capacity with
     * the newest elements at the front, and listener decides whether evicted elements get closed.
     */
    public InstallReferrerClient(int capacity, EventCallback listener) {
        this.state = new Object();
        this.capacity = capacity;
        this.items = new ArrayDeque<Object>(capacity);
        this.listener = listener;
    }

    /**
     * Returns -1 when i has no next point or when both points share y. Otherwise it returns 2 if y
     * rises from point i to i+1 and 1 if it falls; for example, y values 3 then 5 give 2.
     */
    public static int compareAdjacent(Route route, int i) {
        GeoPoint[] v = route.polyline.points;
        if (i < 0 || i + 1 >= v.length) {
            return -1;
        }
        double y = v[i].y;
        double y2 = v[i + 1].y;
        if (y == y2) {
            return -1;
        }
        return (y2 > y) ? 2 : 1;
    }

    @Override
    public void visit(ComponentHolder tile) {
        Constraint constraint = (Constraint) tile.secondary;
        GeoPoint p = (GeoPoint) state;
        GeoPoint q = (GeoPoint) items;

        // An unresolved constraint that covers either endpoint is skipped without a crossing test.
        // A resolved constraint always goes on to the test.
        if (!constraint.resolved &&
                (constraint.covers(q) || constraint.covers(p))) {
            return;
        }

        final double scale = constraint.scale;

        // A scale of exactly 1.0 passes the coordinates through unchanged. Any other scale
        // multiplies both endpoints, so scale 2 turns q at (1,3) into (2,6).
        final boolean crosses =
                (scale == 1.0)
                        ? constraint.crosses(
                        q.x, q.y,
                        p.x, p.y)
                        : constraint.crosses(
                        q.x * scale,
                        q.y * scale,
                        p.x * scale,
                        p.y * scale);

        if (crosses) {
            OverlayRegion active =
                    (OverlayRegion) listener;

            // Records capacity with the constraint's anchor in the OverlayRegion held by listener.
            // Marking the constraint resolved then turns off the covers shortcut above on later
            // visits.
            active.add(capacity, constraint.anchor);

            constraint.resolved = true;
        }
    }

    /**
     * state holds an optional BoundsBox filter, and null accepts every marker. Each accepted
     * marker takes the next index from capacity, which is then incremented, and goes both into the
     * Index in items and onto the list in listener.
     */
    public void collectCandidates(ArrayList allTracks) {
        for (Track track : (ArrayList<Track>) allTracks) {
            for (Marker m : (ArrayList<Marker>) SegmentLookup.find(track.getRoute(), track)) {
                BoundsBox mb = (BoundsBox) state;
                if (mb == null || mb.overlaps(m.bounds(0d))) {
                    m.index = capacity++;
                    BoundsBox bounds = m.bounds(0);
                    ((Index) items).insert(bounds, m);
                    ((ArrayList)listener).add(m);
                }
            }
        }
    }

    /**
     * Scans every point except the last and keeps the one with the largest x. It stores the route
     * in state, the point's index in capacity and the point in items. The comparison is strict, so
     * the first of equal maxima wins, and a GeoPoint already in items carries an earlier maximum
     * across calls.
     */
    public void findLowestEdge(Route track) {
        GeoPoint[] v = track.polyline.points;
        for (int i = 0; i < v.length - 1; i++) {
            if (items == null || v[i].x > ((GeoPoint) items).x) {
                state = track;
                capacity = i;
                items = v[i];
            }
        }
    }

    /**
     * take out an element without closing it
     */
    public Object takeLast() {
        // The back of the deque holds the least recently recycled element. On an empty pool
        // ArrayDeque.removeLast throws NoSuchElementException.
        synchronized (this.state) {
            return ((ArrayDeque) items).removeLast();
        }
    }

    /**
     * if it's full, it will take the least recently used element and close it.
     */
    public void recycle(Object element) throws Exception {
        Object toClose = null;

        synchronized (this.state) {
            // A full pool evicts its back element before the new one is added at the front. With
            // capacity 2 and two entries, a third recycle evicts the first element added. takeLast
            // takes the same monitor again, which Java allows because monitors are reentrant.
            if (((ArrayDeque) items).size() >= capacity) {
                toClose = takeLast();
            }

            ((ArrayDeque) items).addFirst(element);
        }

        // closed outside of the synchronized block
        if (((EventCallback)listener) != null && toClose != null) {
            ((CloseableStream) toClose).close();
        }
    }

    /**
     * @return Whether the pool currently has no entries
     */
    public boolean isEmpty2() {
        // Reads under the same lock as recycle and takeLast, so the answer never reflects a
        // half-finished change to the deque.
        synchronized (this.state) {
            return ((ArrayDeque) items).isEmpty();
        }
    }

    /**
     * Queries the install referrer information from the connected service.
     *
     * @throws RemoteException If the service call fails
     */
    public ConstructorCreator fetchReferrer() throws RemoteException {
        // Here capacity acts as connection state, and only the value 2 counts as connected. state
        // must hold the binder, listener the service handle, and items the Context whose package
        // name is sent.
        if (capacity != 2
                || ((ReferrerBinder)this.state) == null
                || ((ServiceHandle)this.listener) == null) {
            throw new IllegalStateException(
                    "Service not connected. Please start a connection before using the service.");
        }
        // Construct a new Bundle and insert app package name
        Bundle installReferrerExtras = new Bundle();
        installReferrerExtras.putString("package_name", ((Context) this.items).getPackageName());

        try {

            Bundle response =
                    ((ReferrerStub) (ReferrerBinder) this.state).getReferrer(installReferrerExtras);
            // The response bundle is passed on together with the fixed value 16.
            return
                    new ConstructorCreator(16, response);
        } catch (RemoteException ex) {
            ReferrerLog.warn("RemoteException getting install referrer information");
            // A failed remote call sets capacity to 0. Later calls then throw
            // IllegalStateException until capacity is set back to 2.
            capacity = 0;
            throw ex;
        }
    }

    @Override
    public Object get() {
        // In the provider role, state holds the AudioConfig whose sample-rate range goes into the
        // bitrate computation. listener holds the record settings, items the mime type and
        // capacity the profile.
        Range<Integer> supportedSampleRatesRecord = ((AudioConfig) state).range;

        Logger2.info("AudioEncCfgDefaultRslvr", "Using fallback AUDIO bitrate");
        AudioRecordSettings c = (AudioRecordSettings) this.listener;

        // Hands BitrateCalc the base 156000 and the rate 48000, together with the actual channel
        // count, sample rate and supported range.
        int bitrate = BitrateCalc.compute(156000, c.channels, 2, c.sampleRate, 48000, supportedSampleRatesRecord);

        SurfaceBuilder builder = new SurfaceBuilder(3);
        builder.profile = -1;
        builder.mimeType = (String) this.items;
        builder.profile = this.capacity;
        builder.clockSource = ClockSource.UPTIME;
        builder.channelCount = c.channels;
        builder.audioFormat = c.encoding;
        builder.sampleRate = c.sampleRate;
        builder.bitrate = bitrate;
        return builder.build();
    }


}
