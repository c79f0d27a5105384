/*
 * Turns Android location callbacks into work for one of two targets chosen by kind: the map
 * activity (kind 0) or the community monitoring service (any other kind). For the activity, the
 * first fix accurate to 100 m stops updates and is handed over. For the service, each fix is
 * filtered for age, accuracy and duplicates. When a revision stamp changes, the area selection and
 * an area-level map are rebuilt. Then the nearest selected area is found through a grid of index
 * cells, refined with the index's cached match to get distance, bearing and zone, and the polling
 * interval is tuned. The service's fields hold all state carried between fixes, and every result
 * reaches the UI only through mainHandler posts.
 */
package app.overlay;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

import tasks.TaskRunnable;
import handlers.LongPressTask;
import app.tasks.TaskRunnable2;
import app.webview.HeaderMap;
import app.tasks.PointCollection;
import geometry.ArcShape;
import geometry.BoundsBox;
import geometry.GeoFeature;
import geometry.GeoPoint;
import geometry.LineShape;
import geometry.Projection;
import geometry.Segment;
import distance.BestMatch;
import distance.Anchor;
import algorithm.Cache;
import algorithm.Intersection;
import constants.Limits;
import measure.DistanceUtil;
import br.com.obrevex.copilot.AreasMapActivity;
import br.com.obrevex.copilot.CommunityMonitorService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener whose behaviour is picked by kind: 0 treats target as the map activity and any other
 * value treats it as the monitoring service. Casting target to the wrong type for its kind throws
 * ClassCastException on the first callback that reaches a cast.
 */
public final class LocationForwarder implements LocationListener {

    /**
     * Read at the top of every callback; only the value 0 gets its own branch, and all other
     * values share the service branch.
     */
    public final int kind;

    /**
     * Context that fixes and provider events are forwarded to; its runtime type must match kind,
     * because each branch casts it without an instanceof check.
     */
    public final ContextWrapper target;

    /**
     * Stores both arguments as given; nothing here checks that the wrapper's type fits the kind,
     * so callers must pair the activity with 0 and the service with any other value.
     */
    public LocationForwarder(ContextWrapper wrapper, int type) {
        this.kind = type;
        this.target = wrapper;
    }

    private final void ignoreProviderEvent(String str) {}

    private final void ignoreProviderUpdate(String str) {}

    private final void ignoreProviderChange(String str) {}

    private final void ignoreStatusEvent(String str, int status, Bundle extras) {}

    private final void ignoreStatusUpdate(String str, int status, Bundle extras) {}

    /**
     * Runs on whichever looper the updates were registered with; the re-registration below passes
     * the service's worker thread looper, so later fixes arrive there and reach the UI only
     * through mainHandler posts.
     */
    @Override
    public final void onLocationChanged(Location location) {
        switch (this.kind) {
            case 0:
                {
                    boolean foreground = AreasMapActivity.foregroundActive;
                    // Cast that depends on kind 0 being used only with the map activity.
                    AreasMapActivity activityVar = (AreasMapActivity) this.target;
                    // Accepts a fix only while the activity is alive and the fix reports an
                    // accuracy of at most 100 m. A fix with no accuracy, or with 150 m, is dropped
                    // and updates keep running until a better one arrives.
                    if (activityVar.isAlive() && location.hasAccuracy() && !(location.getAccuracy() > 100.0f)) {
                        activityVar.stopLocationUpdates();
                        // Called after updates are stopped, so the activity gets the fix once
                        // updates have already been asked to end.
                        activityVar.onLocationFound(location);
                    }
                    return;
                }
            default:
                // The service path ignores null fixes and does nothing once the service's stopped
                // flag is set.
                if (location != null && !((CommunityMonitorService) this.target).stopped) {
                    CommunityMonitorService service = (CommunityMonitorService) this.target;
                    // Works on a copy of the framework's fix; this copy is the object later posted
                    // to the main thread together with the result.
                    Location locationStorage = new Location(location);
                    TerritoryIndex indexVar = service.territoryIndex;
                    // Three gates: monitoring must be allowed, the territory index must be loaded,
                    // and activeFlag must be clear. If any gate fails, the fix is dropped and no
                    // status is posted.
                    if (service.canMonitor() && indexVar != null && !service.activeFlag) {
                        long currentTime = SystemClock.elapsedRealtime();
                        // Age of the fix in milliseconds: current elapsed realtime minus the fix's
                        // elapsed-realtime nanos divided by 1,000,000. For example, now 120,000 ms
                        // and a fix stamped 117,500,000,000 ns give an age of 2,500 ms.
                        long time = currentTime - locationStorage.getElapsedRealtimeNanos() / 1000000L;

                        // Ignore fixes that are not newer than the last accepted one
                        if (locationStorage.getElapsedRealtimeNanos() <= service.startTime) return;

                        // Rejects a fix older than 20 s or stamped after now (negative age), one
                        // with missing or non-finite accuracy, accuracy above 50 m, or non-finite
                        // coordinates. A fix 25,000 ms old or with 60 m accuracy is discarded here
                        // without updating startTime.
                        if ((time < 0 || time > 20000)
                                || !locationStorage.hasAccuracy() || !Float.isFinite(locationStorage.getAccuracy())
                                || locationStorage.getAccuracy() > 50.0f
                                || !Double.isFinite(locationStorage.getLatitude()) || !Double.isFinite(locationStorage.getLongitude())) {
                            // Throttles the rejection status: it is posted only if no fix was ever
                            // accepted (lastUpdateTime still 0) or the last accepted one is more
                            // than 10 s old. A burst of poor fixes right after a good one
                            // therefore stays silent.
                            if (service.lastUpdateTime == 0 || currentTime - service.lastUpdateTime > 10000) {
                                // Status code 3 goes to the main thread; the fix itself is
                                // discarded.
                                service.mainHandler.post(new StatusUpdater(service, 3));
                            }
                            return;
                        }

                        // Stores the accepted fix's timestamp in nanoseconds, which the duplicate
                        // check compares against, and the accept time in milliseconds, which the
                        // rejection throttle reads.
                        service.startTime = locationStorage.getElapsedRealtimeNanos();
                        service.lastUpdateTime = currentTime;
                        // The active account hash scopes the preferences file, so each account
                        // reads its own cached revision.
                        String activeHash = AccountContext.getActiveAccountHash(service);
                        // Revision counter from the account-scoped community mapping preferences;
                        // it is 0 when nothing is stored.
                        long cacheRev = service.getSharedPreferences(AccountContext.scopedKey("community_mapping_v1", activeHash), Context.MODE_PRIVATE).getLong("revision", 0);
                        // Stamp that joins the cached revision, the reports revision, whether an
                        // account id is set, and the recent-check flag, separated by colons, for
                        // example "7:3:true:false". A change in any part makes it differ from
                        // pendingDetail and triggers the rebuild below.
                        String indexStamp = cacheRev + ":" + CommunityReports.getRevision(service) + ":"
                                + !AccountContext.getActiveAccountId(service).isEmpty() + ":"
                                + CommunityReports.isRecentlyChecked(service);

                        // canMonitor is checked again before each later stage, so a fix that is in
                        // flight when monitoring is switched off stops at the next check instead
                        // of finishing.
                        if (service.canMonitor()) {
                            // Selection and level map are rebuilt only when the stamp changed
                            // since the last successful rebuild; otherwise the previous
                            // selectedIds are reused as they are.
                            if (!service.pendingDetail.equals(indexStamp)) {
                                // The new selection is stored on the service before it is pushed
                                // into the index; it is read again below as localIds to filter
                                // candidate areas.
                                service.selectedIds = CommunityHelper.getAllSelectedIds(service);
                                // If the index throws on the new codes, status code 4 is posted
                                // and the fix is abandoned. pendingDetail keeps its old value, so
                                // the next fix retries the rebuild.
                                try {
                                    indexVar.setExtraCodes(service.selectedIds);
                                    indexVar.getMatch(service.selectedIds);
                                } catch (Exception e) {
                                    service.mainHandler.post(new StatusUpdater(service, 4));
                                    return;
                                }
                                // The stamp is recorded only after the index has taken the new
                                // codes without error.
                                service.pendingDetail = indexStamp;
                                // Level map keyed by area id, with values limited to 2 or 3.
                                // Sources are merged in order (stored, seeds, recent cells), and a
                                // later source overwrites an earlier one for the same key.
                                final JSONObject levels = new JSONObject();
                                try {
                                    JSONObject existing;
                                    try {
                                        // Reads the stored areaLevels JSON, defaulting to "{}".
                                        // Malformed JSON is treated as an empty object, so the
                                        // other sources are still merged.
                                        existing = new JSONObject(service.getSharedPreferences(AccountContext.getScopedPrefsName(service, "community_mapping_v1"), Context.MODE_PRIVATE).getString("areaLevels", "{}"));
                                    } catch (JSONException e2) {
                                        existing = new JSONObject();
                                    }
                                    Iterator<String> keys = existing.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        // Any stored level other than 3 becomes 2; for example a
                                        // stored 1 becomes 2 and a stored 3 stays 3.
                                        levels.put(key, existing.getInt(key) == 3 ? 3 : 2);
                                    }
                                    // Seed ids are set to level 2 and override a level 3 loaded
                                    // from storage for the same id.
                                    Set<String> seedIds = (Set<String>) CommunityApi.getSeedCellIds(service);
                                    Iterator<String> it = seedIds.iterator();
                                    while (it.hasNext()) {
                                        levels.put(it.next(), 2);
                                    }
                                    // Recent cells are merged last among the additions, so their
                                    // level wins over stored and seed values. A missing "level"
                                    // reads as 2, and any value other than 3 becomes 2.
                                    JSONObject recent = CommunityReports.loadRecentCells(service);
                                    Iterator<String> recentKeys = recent.keys();
                                    while (recentKeys.hasNext()) {
                                        String key = recentKeys.next();
                                        levels.put(key, recent.getJSONObject(key).optInt("level", 2) == 3 ? 3 : 2);
                                    }
                                    // Normal areas are removed after all additions, so they drop
                                    // out even when an earlier source listed them.
                                    Set<String> normalAreas = (Set<String>) CommunityHelper.getNormalAreas(service);
                                    Iterator<String> removeIt = normalAreas.iterator();
                                    while (removeIt.hasNext()) {
                                        levels.remove(removeIt.next());
                                    }
                                } catch (JSONException e3) {
                                    // Keep the levels collected so far
                                }
                                // Posted even when a JSONException cut the merge short. In that
                                // case the map holds only the entries added before the failure,
                                // and the normal-area removal may not have run.
                                service.mainHandler.post(new TaskRunnable(service, 23, levels));
                            }

                            if (service.canMonitor()) {
                                // Start of the timed geometry section; the elapsed nanos are added
                                // to totalGeometryNs below, next to the fixCount increment.
                                long startNanos = SystemClock.elapsedRealtimeNanos();

                                double geoLat = locationStorage.getLatitude();
                                double geoLon = locationStorage.getLongitude();
                                // Accuracy is floored at 3 m, so the closeness margins below never
                                // fall under it; a reported 1.2 m becomes 3.0.
                                double gpsAccuracy = (double) Math.max(3.0f, locationStorage.getAccuracy());
                                Set<String> localIds = service.selectedIds;
                                // Search distance in metres: the configured distance plus a 120 m
                                // margin. For example, 200 becomes 320. It caps how far outside an
                                // area a fix may lie and still be matched to it.
                                double maxDistance = CommunityHelper.getDistance(service) + 120;

                                // Assigned on every branch below, either as an empty fix (null
                                // area) or with the chosen area, distance and bearing.
                                LocationFix locationFix;
                                // Whether the currently best candidate contains the fix; it
                                // changes only together with nearestArea in the candidate loop.
                                boolean inside = false;

                                OfferRecord nearestArea = null;

                                // Coordinates must be finite and latitude within ±85°. Toward the
                                // poles cos(lat) shrinks to zero, which would make the longitude
                                // scale tiny and the longitude window huge.
                                if (Double.isFinite(geoLat) && Double.isFinite(geoLon) && Math.abs(geoLat) <= 85.0) {

                                    // Fast rejection used only when there are no extra features. A
                                    // fix more than 0.1° outside the index bounds gives an empty
                                    // fix and a candidate count of 0. The bounds are ordered min
                                    // lon, min lat, max lon, max lat, matching the comparisons.
                                    if (indexVar.extraFeatures.isEmpty() && (geoLat < indexVar.bounds[1] - 0.1d || geoLat > indexVar.bounds[3] + 0.1d || geoLon < indexVar.bounds[0] - 0.1d || geoLon > indexVar.bounds[2] + 0.1d)) {
                                        indexVar.version = 0;
                                        locationFix = new LocationFix(null, 0.0d, 0.0d, false, false);

                                    } else {
                                        // Metres per degree of longitude at this latitude, from
                                        // 111,320 m per degree at the equator. At 45° this is
                                        // about 78,715 m.
                                        double metersPerLon = 111320.0d * Math.cos(Math.toRadians(geoLat));

                                        // Search radius in metres: accuracy floored at 5 m, plus
                                        // maxDistance, plus 5 m. For example, accuracy 8 and
                                        // maxDistance 320 give 333 m.
                                        double checkRadius = Math.max(5.0d, gpsAccuracy) + maxDistance + 5.0d;

                                        // A set, so the same area object listed in several cells,
                                        // or in both indexes, is tested only once.
                                        HashSet<OfferRecord> nearbyAreas = new HashSet<>();
                                        // Radius turned into degree half-widths. Taking 333 m at
                                        // 45° gives about 0.00423° of longitude and 0.00299° of
                                        // latitude.
                                        double deltaLon = checkRadius / metersPerLon;
                                        double deltaLat = checkRadius / 111320.0d;

                                        // Index cells are 0.02 degrees wide
                                        int minCellX = (int) Math.floor((geoLon - deltaLon) / 0.02d);
                                        // Floor keeps negative coordinates in the right cell. With
                                        // longitude 10.001 and half-width 0.00423, the columns are
                                        // floor(9.99677/0.02)=499 to floor(10.00523/0.02)=500, so
                                        // two columns are scanned.
                                        int maxCellX = (int) Math.floor((geoLon + deltaLon) / 0.02d);
                                        int minCellY = (int) Math.floor((geoLat - deltaLat) / 0.02d);
                                        int maxCellY = (int) Math.floor((geoLat + deltaLat) / 0.02d);

                                        // Every cell the window touches is looked up; a missing
                                        // key means the cell holds no areas.
                                        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
                                            for (int cellY = minCellY; cellY <= maxCellY; cellY++) {
                                                List<OfferRecord> areasInCell = (List<OfferRecord>) indexVar.cellIndex.get(TerritoryIndex.cellKey(cellX, cellY));
                                                if (areasInCell != null) {
                                                    for (OfferRecord areaEntry : areasInCell) {
                                                        // A null selection means no filter, so every area in
                                                        // the cell is a candidate; otherwise only areas
                                                        // whose name is in the selection are kept.
                                                        if (localIds == null || localIds.contains(areaEntry.name)) {
                                                            nearbyAreas.add(areaEntry);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Extra areas are also looked up one world-width to each side
                                        int[] shift = {-360, 0, 360};
                                        // The same scan runs on extraIndex with the longitude
                                        // shifted by -360, 0 and +360, so an extra area stored
                                        // beyond ±180 is still found. For example, a fix at
                                        // -179.99 also probes cells around 180.01.
                                        for (int shiftIndex = 0; shiftIndex < 3; shiftIndex++) {
                                            double shiftedLon = shift[shiftIndex] + geoLon;
                                            int minShiftX = (int) Math.floor((shiftedLon - deltaLon) / 0.02d);
                                            int maxShiftX = (int) Math.floor((shiftedLon + deltaLon) / 0.02d);
                                            // The latitude range does not depend on the shift; it
                                            // is recomputed each pass with the same values.
                                            int minShiftY = (int) Math.floor((geoLat - deltaLat) / 0.02d);
                                            int maxShiftY = (int) Math.floor((geoLat + deltaLat) / 0.02d);
                                            for (int cellX = minShiftX; cellX <= maxShiftX; cellX++) {
                                                for (int cellY = minShiftY; cellY <= maxShiftY; cellY++) {
                                                    List<OfferRecord> areasInCell = (List<OfferRecord>) indexVar.extraIndex.get(TerritoryIndex.cellKey(cellX, cellY));
                                                    if (areasInCell != null) {
                                                        for (OfferRecord areaEntry : areasInCell) {
                                                            if (localIds == null || localIds.contains(areaEntry.name)) {
                                                                nearbyAreas.add(areaEntry);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Candidate count is written to the index's version field;
                                        // both empty-result paths write 0 instead.
                                        indexVar.version = nearbyAreas.size();

                                        double nearestDx = 0.0d;
                                        double nearestDy = 0.0d;
                                        // Best candidate distance so far; Double.MAX_VALUE means
                                        // no candidate has been chosen yet.
                                        double minDistance = Double.MAX_VALUE;

                                        for (OfferRecord areaEntry : nearbyAreas) {
                                            // checkLon is reset for each candidate, so wrapping
                                            // the longitude for one area does not carry over to
                                            // the next.
                                            double checkLon = geoLon;
                                            // Bring the longitude next to the centre of H3 cells
                                            if (areaEntry.name.startsWith("h3:")) {
                                                // Centre longitude of the area's box (values are min
                                                // lon, min lat, max lon, max lat). The fix is then
                                                // shifted by 360° until it lies within 180° of that
                                                // centre. For example, -179.9 against a centre of
                                                // 179.95 becomes 180.1.
                                                double areaCenterLon = (areaEntry.values[0] + areaEntry.values[2]) / 2.0d;
                                                while (checkLon - areaCenterLon > 180.0d) {
                                                    checkLon -= 360.0d;
                                                }
                                                while (checkLon - areaCenterLon < -180.0d) {
                                                    checkLon += 360.0d;
                                                }
                                            }
                                            // Box prefilter widened by the same degree window as
                                            // the cell scan. Areas whose box lies farther away are
                                            // skipped before the costly edge scan. Only longitude
                                            // uses the wrapped value.
                                            if ((checkLon < areaEntry.values[0] - deltaLon || checkLon > areaEntry.values[2] + deltaLon)
                                                    || (geoLat < areaEntry.values[1] - deltaLat || geoLat > areaEntry.values[3] + deltaLat)) {
                                                continue;
                                            }
                                            // containsPoint gives the inside flag that ranks this
                                            // candidate below; it is tested with the wrapped
                                            // longitude.
                                            boolean isInside = TerritoryIndex.containsPoint(areaEntry.matrix, checkLon, geoLat);

                                            double smallestDx = 0.0d;
                                            double smallestDy = 0.0d;
                                            double segDistance = Double.MAX_VALUE;

                                            // matrix nests parts, then rings, then flat arrays of
                                            // alternating longitude and latitude. Each step takes
                                            // the previous pair and the current pair as one edge.
                                            for (double[][] ring : areaEntry.matrix) {
                                                for (double[] ringPoints : ring) {
                                                    for (int pointIndex = 2; pointIndex < ringPoints.length; pointIndex += 2) {
                                                        // Both edge ends are turned into local metres with
                                                        // the fix at the origin, using a flat approximation
                                                        // that scales longitude by metersPerLon.
                                                        double cx = (ringPoints[pointIndex - 2] - checkLon) * metersPerLon;
                                                        double cy = (ringPoints[pointIndex - 1] - geoLat) * 111320.0d;
                                                        double dx = (ringPoints[pointIndex] - checkLon) * metersPerLon;
                                                        double dy = (ringPoints[pointIndex + 1] - geoLat) * 111320.0d;

                                                        // Nearest point of the edge, in metres relative to the fix
                                                        double edgeLenSq = (dx - cx) * (dx - cx) + (dy - cy) * (dy - cy);
                                                        // t places the origin's projection on the edge and
                                                        // is clamped to [0,1], so the nearest point stays on
                                                        // the segment; a zero-length edge keeps t=0. For an
                                                        // edge from (-10,5) to (10,5), the length squared is
                                                        // 400 and t=0.5, so the nearest point is (0,5), 5 m
                                                        // away.
                                                        double t = 0.0d;
                                                        if (edgeLenSq != 0.0d) {
                                                            t = Math.max(0.0d, Math.min(1.0d, -((cx * (dx - cx)) + (cy * (dy - cy))) / edgeLenSq));
                                                        }

                                                        double closestX = cx + t * (dx - cx);
                                                        double closestY = cy + t * (dy - cy);
                                                        // Distance from the fix to that nearest point; its
                                                        // offset is kept so the bearing can be derived from
                                                        // it.
                                                        double lineDist = Math.hypot(closestX, closestY);

                                                        if (lineDist < segDistance) {
                                                            segDistance = lineDist;
                                                            smallestDx = closestX;
                                                            smallestDy = closestY;
                                                        }
                                                    }
                                                }
                                            }

                                            // Ranking: an area containing the fix beats any area
                                            // that does not, and among areas with the same flag
                                            // the smaller edge distance wins. An inside area 40 m
                                            // from its edge beats an outside area 2 m away.
                                            if ((isInside && !inside) || (isInside == inside && segDistance < minDistance)) {
                                                inside = isInside;
                                                minDistance = segDistance;
                                                nearestDx = smallestDx;
                                                nearestDy = smallestDy;
                                                nearestArea = areaEntry;
                                            }
                                        }

                                        if (indexVar.extraFeatures.isEmpty()) {
                                            TerritoryIndex.containsPoint(indexVar.coverage, geoLon, geoLat);
                                        }

                                        // With no candidate, or with the best candidate outside
                                        // and farther than maxDistance, the result is an empty
                                        // fix. An inside area is kept at any edge distance.
                                        if (nearestArea == null || (!inside && minDistance > maxDistance)) {
                                            locationFix = new LocationFix(null, 0.0d, 0.0d, false, false);

                                        } else {
                                            RouteResult routeResult = null;
                                            // The refined path runs only when the index has a
                                            // cached match built for exactly the current selection
                                            // (lastCodes equals localIds). With a null selection
                                            // the coarse result is always used.
                                            if (indexVar.cachedMatch != null && localIds != null && localIds.equals(indexVar.lastCodes)) {
                                                TerritoryMatch match = indexVar.cachedMatch;
                                                GeoFeature area = match.area;
                                                // An empty area in the cached match also leaves
                                                // routeResult null, so the coarse result is used.
                                                if (!area.isEmpty()) {
                                                    GeoPoint geoPoint = new GeoPoint(geoLon, geoLat);
                                                    Projection projection = TerritoryMatch.projection;
                                                    // The fix is projected once into the match's
                                                    // projection to test it against the boundary.
                                                    ArcShape projectedPoint = projection.toArc(geoPoint);

                                                    // insideFinal comes from the cached boundary, not
                                                    // from the per-area test above, and it drives the
                                                    // radius widening, the distance cut-off and the zone
                                                    // point.
                                                    boolean insideFinal = match.boundary.contains(projectedPoint);

                                                    double metersPerLon2 = 111320.0d * Math.cos(Math.toRadians(geoLat));

                                                    // First search radius is maxDistance, but never
                                                    // below 50 m.
                                                    double currentSearchRadius = Math.max(maxDistance, 50.0d);

                                                    double bestDistance = Double.MAX_VALUE;
                                                    double relDx = 0.0d;
                                                    double relDy = 0.0d;

                                                    // Widen the search while inside and no edge lies within the radius
                                                    for (int attempt = 0; attempt < 20; attempt++) {

                                                        // Each attempt turns the current radius into a
                                                        // degree box around the fix and asks the match's
                                                        // edge index for the edges touching it.
                                                        double deltaLon2 = currentSearchRadius / metersPerLon2;
                                                        double deltaLat2 = currentSearchRadius / 111320.0d;

                                                        BoundsBox box = new BoundsBox(geoLon - deltaLon2, geoLon + deltaLon2, geoLat - deltaLat2, geoLat + deltaLat2);

                                                        List<EdgeSegment> nearbyEdges = match.index.query(box);
                                                        for (EdgeSegment edge : nearbyEdges) {
                                                            // The same clamped projection as in the coarse scan,
                                                            // measured in local metres from the fix.
                                                            double cx = (edge.lon1 - geoLon) * metersPerLon2;
                                                            double cy = (edge.lat1 - geoLat) * 111320.0d;
                                                            double dx = (edge.lon2 - geoLon) * metersPerLon2;
                                                            double dy = (edge.lat2 - geoLat) * 111320.0d;

                                                            double segLenSq = (dx - cx) * (dx - cx) + (dy - cy) * (dy - cy);
                                                            double segT = 0.0d;
                                                            if (segLenSq != 0.0d) {
                                                                segT = Math.max(0.0d, Math.min(1.0d, -((cx * (dx - cx)) + (cy * (dy - cy))) / segLenSq));
                                                            }

                                                            double closestX = cx + segT * (dx - cx);
                                                            double closestY = cy + segT * (dy - cy);
                                                            double hypot = Math.hypot(closestX, closestY);

                                                            if (hypot < bestDistance) {
                                                                bestDistance = hypot;
                                                                relDx = closestX;
                                                                relDy = closestY;
                                                            }
                                                        }

                                                        // Outside the boundary one pass is enough, because
                                                        // the cut-off below decides. Inside, the radius
                                                        // doubles until an edge within it is found, up to 20
                                                        // attempts: 320, 640, 1280 m and so on. An edge
                                                        // found in a box corner beyond the radius also
                                                        // causes a widening.
                                                        if (bestDistance <= currentSearchRadius || !insideFinal) {
                                                            break;
                                                        }
                                                        currentSearchRadius *= 2.0d;
                                                    }

                                                    // A result needs at least one edge found, and either
                                                    // the fix is inside or the nearest edge is within
                                                    // maxDistance. Otherwise routeResult stays null and
                                                    // the coarse values are used.
                                                    if (bestDistance != Double.MAX_VALUE && (insideFinal || !(bestDistance > maxDistance))) {
                                                        // Inside, the fix itself is used for the zone
                                                        // lookup; outside, the nearest boundary point is
                                                        // used, which is the fix plus the metre offset
                                                        // turned back into degrees.
                                                        double finalLon = insideFinal ? geoLon : relDx / metersPerLon2 + geoLon;
                                                        double finalLat = insideFinal ? geoLat : relDy / 111320.0d + geoLat;

                                                        ArcShape finalProjected = projection.toArc(new GeoPoint(finalLon, finalLat));
                                                        String zone;

                                                        // Walks the area's parts in order and takes the
                                                        // first one whose box holds the point and whose
                                                        // distance to it is under 1e-6. If no part
                                                        // qualifies, the zone is "union".
                                                        int zoneIndex = 0;
                                                        while (true) {
                                                            if (zoneIndex >= area.size()) {
                                                                zone = "union";
                                                                break;
                                                            }
                                                            GeoFeature feature = area.get(zoneIndex);
                                                            // Box test as a cheap filter before the full
                                                            // distance computation.
                                                            if (feature.box().contains(finalProjected.point())) {

                                                                // Pair search between this part and the projected
                                                                // point; distance starts at MAX_VALUE and only
                                                                // shrinks as closer pairs are found.
                                                                BestMatch bestMatch = new BestMatch();
                                                                bestMatch.locator = new Cache();
                                                                bestMatch.distance = Double.MAX_VALUE;
                                                                GeoFeature[] nearestPair = new GeoFeature[2];
                                                                bestMatch.geometries = nearestPair;
                                                                nearestPair[0] = feature;
                                                                nearestPair[1] = finalProjected;

                                                                double closestPairDistance;
                                                                // If either geometry is empty, the distance counts
                                                                // as 0, so that part is taken as the zone.
                                                                if (!feature.isEmpty() && !nearestPair[1].isEmpty()) {
                                                                    GeoFeature first = nearestPair[0];
                                                                    // Two point geometries use a plain point-to-point
                                                                    // distance, skipping the staged search.
                                                                    if (first instanceof ArcShape && nearestPair[1] instanceof ArcShape) {
                                                                        closestPairDistance = first.point().distance(nearestPair[1].point());
                                                                    } else {
                                                                        if (bestMatch.nearest == null) {
                                                                            bestMatch.nearest = new Anchor[2];
                                                                            Anchor[] tempPair = new Anchor[2];

                                                                            // Containment is checked from each side in turn; a
                                                                            // distance of 0 or less ends the search early, since
                                                                            // no pair can be closer.
                                                                            bestMatch.computeContainment(0, tempPair);
                                                                            if (!(bestMatch.distance <= 0.0d)) {
                                                                                bestMatch.computeContainment(1, tempPair);
                                                                            }
                                                                            if (!(bestMatch.distance <= 0.0d)) {
                                                                                Anchor[] oneAnchor = new Anchor[2];

                                                                                // Both geometries are split into line parts and
                                                                                // point parts for the staged pair searches that
                                                                                // follow.
                                                                                List<LineShape> linesA = HeaderMap.collectHeaders(nearestPair[0]);
                                                                                List<LineShape> linesB = HeaderMap.collectHeaders(nearestPair[1]);
                                                                                List<ArcShape> arcsA = geometry.GeometryUtils.points(nearestPair[0]);
                                                                                List<ArcShape> arcsB = geometry.GeometryUtils.points(nearestPair[1]);

                                                                                // Closest pair of segments between the two line sets
                                                                                firstLineLoop:
                                                                                for (int lineIndexA = 0; lineIndexA < linesA.size(); lineIndexA++) {
                                                                                    // Line-to-line stage: every pair of lines is tried,
                                                                                    // pruned when their boxes are already farther apart
                                                                                    // than the best distance so far.
                                                                                    LineShape lineA = linesA.get(lineIndexA);
                                                                                    for (int lineIndexB = 0; lineIndexB < linesB.size(); lineIndexB++) {
                                                                                        LineShape lineB = linesB.get(lineIndexB);

                                                                                        // Box distance is never larger than the distance
                                                                                        // between any segments inside the boxes, so skipping
                                                                                        // here cannot miss a closer pair.
                                                                                        if (!(lineA.box().distance(lineB.box()) > bestMatch.distance)) {
                                                                                            GeoPoint[] pointsA = lineA.geometry.points;
                                                                                            GeoPoint[] pointsB = lineB.geometry.points;

                                                                                            segmentALoop:
                                                                                            for (int segIndexA = 0; segIndexA < pointsA.length - 1; segIndexA++) {
                                                                                                // Each segment of A is first checked against line
                                                                                                // B's whole box, then against each segment box of B.
                                                                                                BoundsBox boxA = new BoundsBox(pointsA[segIndexA], pointsA[segIndexA + 1]);

                                                                                                if (!(boxA.distance(lineB.box()) > bestMatch.distance)) {
                                                                                                    for (int segIndexB = 0; segIndexB < pointsB.length - 1; segIndexB++) {
                                                                                                        BoundsBox boxB = new BoundsBox(pointsB[segIndexB], pointsB[segIndexB + 1]);

                                                                                                        if (!(boxA.distance(boxB) > bestMatch.distance)) {
                                                                                                            GeoPoint p1 = pointsA[segIndexA];
                                                                                                            GeoPoint p2 = pointsA[segIndexA + 1];
                                                                                                            GeoPoint p3 = pointsB[segIndexB];
                                                                                                            GeoPoint p4 = pointsB[segIndexB + 1];

                                                                                                            double minimumDistance;
                                                                                                            distanceBlock:
                                                                                                            {
                                                                                                                // A zero-length segment is a point, so the
                                                                                                                // point-to-segment distance is used. p4 stands in
                                                                                                                // for the collapsed second segment.
                                                                                                                if (p1.equals(p2)) {
                                                                                                                    minimumDistance = DistanceUtil.segmentDistance(p1, p3, p4);
                                                                                                                } else if (p3.equals(p4)) {
                                                                                                                    minimumDistance = DistanceUtil.segmentDistance(p4, p1, p2);
                                                                                                                } else {
                                                                                                                    // The crossing is solved only when intersects
                                                                                                                    // reports overlap; otherwise the endpoint distances
                                                                                                                    // below decide.
                                                                                                                    if (BoundsBox.intersects(p1, p2, p3, p4)) {
                                                                                                                        double dx12 = p2.lon - p1.lon;
                                                                                                                        double dy34 = p4.lat - p3.lat;
                                                                                                                        double dy12 = p2.lat - p1.lat;
                                                                                                                        double dx34 = p4.lon - p3.lon;
                                                                                                                        // Parametric line intersection; a zero determinant
                                                                                                                        // means parallel segments, which go on to the
                                                                                                                        // endpoint distances. For A (0,0)-(2,2) and B
                                                                                                                        // (0,2)-(2,0), the determinant is -8 and both
                                                                                                                        // parameters are 0.5, so they cross and the distance
                                                                                                                        // is 0.
                                                                                                                        double determinant = dy34 * dx12 - dx34 * dy12;

                                                                                                                        if (determinant != 0.0d) {
                                                                                                                            double originDy = p1.lat - p3.lat;
                                                                                                                            double originDx = p1.lon - p3.lon;
                                                                                                                            double tA2 = (dx12 * originDy - dy12 * originDx) / determinant;

                                                                                                                            double tB2 = (dx34 * originDy - dy34 * originDx) / determinant;

                                                                                                                            // The segments cross each other
                                                                                                                            if (!(tB2 < 0.0d) && !(tB2 > 1.0d) && !(tA2 < 0.0d) && !(tA2 > 1.0d)) {
                                                                                                                                minimumDistance = 0.0d;
                                                                                                                                break distanceBlock;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }

                                                                                                                    // For segments that do not cross, the smallest of
                                                                                                                    // the four endpoint-to-other-segment distances is
                                                                                                                    // the segment distance.
                                                                                                                    double distP1 = DistanceUtil.segmentDistance(p1, p3, p4);
                                                                                                                    double distP2 = DistanceUtil.segmentDistance(p2, p3, p4);
                                                                                                                    double distP3 = DistanceUtil.segmentDistance(p3, p1, p2);
                                                                                                                    double distP4 = DistanceUtil.segmentDistance(p4, p1, p2);
                                                                                                                    int precision = Limits.value;

                                                                                                                    minimumDistance = distP1;
                                                                                                                    if (distP2 < minimumDistance) {
                                                                                                                        minimumDistance = distP2;
                                                                                                                    }
                                                                                                                    if (distP3 < minimumDistance) {
                                                                                                                        minimumDistance = distP3;
                                                                                                                    }
                                                                                                                    if (distP4 < minimumDistance) {
                                                                                                                        minimumDistance = distP4;
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                            // A closer pair lowers the best distance and records
                                                                                                            // where on each segment the closest points lie.
                                                                                                            if (minimumDistance < bestMatch.distance) {
                                                                                                                bestMatch.distance = minimumDistance;

                                                                                                                Segment segmentA = new Segment(pointsA[segIndexA], pointsA[segIndexA + 1]);
                                                                                                                Segment segmentB = new Segment(pointsB[segIndexB], pointsB[segIndexB + 1]);

                                                                                                                Intersection intersectionCalculator = new Intersection(0);
                                                                                                                // If the segments intersect, both anchors sit on the
                                                                                                                // intersection point; otherwise the closest
                                                                                                                // endpoint/projection pair is kept.
                                                                                                                intersectionCalculator.computeIntersection(segmentA.start, segmentA.end, segmentB.start, segmentB.end);

                                                                                                                GeoPoint intersection;
                                                                                                                if (intersectionCalculator.hasIntersection()) {
                                                                                                                    intersection = ((GeoPoint[]) intersectionCalculator.result)[0];
                                                                                                                } else {
                                                                                                                    intersection = null;
                                                                                                                }

                                                                                                                GeoPoint[] points;
                                                                                                                if (intersection != null) {
                                                                                                                    points = new GeoPoint[]{intersection, intersection};
                                                                                                                } else {
                                                                                                                    points = new GeoPoint[2];

                                                                                                                    // Projects B's start onto A, and that pair is the
                                                                                                                    // first candidate. Each later projection replaces it
                                                                                                                    // only if strictly closer.
                                                                                                                    GeoPoint newPoint = segmentA.project(segmentB.start);
                                                                                                                    double smallestDist = newPoint.distance(segmentB.start);
                                                                                                                    points[0] = newPoint;
                                                                                                                    points[1] = segmentB.start;

                                                                                                                    newPoint = segmentA.project(segmentB.end);
                                                                                                                    double distanceToEndNodeB = newPoint.distance(segmentB.end);
                                                                                                                    if (distanceToEndNodeB < smallestDist) {
                                                                                                                        points[0] = newPoint;
                                                                                                                        points[1] = segmentB.end;
                                                                                                                        smallestDist = distanceToEndNodeB;
                                                                                                                    }

                                                                                                                    newPoint = segmentB.project(segmentA.start);
                                                                                                                    double distanceToStartNodeA = newPoint.distance(segmentA.start);
                                                                                                                    if (distanceToStartNodeA < smallestDist) {
                                                                                                                        points[0] = segmentA.start;
                                                                                                                        points[1] = newPoint;
                                                                                                                        smallestDist = distanceToStartNodeA;
                                                                                                                    }

                                                                                                                    newPoint = segmentB.project(segmentA.end);
                                                                                                                    if (newPoint.distance(segmentA.end) < smallestDist) {
                                                                                                                        points[0] = segmentA.end;
                                                                                                                        points[1] = newPoint;
                                                                                                                    }
                                                                                                                }

                                                                                                                // Each anchor records the line, the segment index
                                                                                                                // and the point on that segment.
                                                                                                                oneAnchor[0] = new Anchor(lineA, segIndexA, points[0]);
                                                                                                                oneAnchor[1] = new Anchor(lineB, segIndexB, points[1]);
                                                                                                            }
                                                                                                            // A zero distance means the geometries touch, so the
                                                                                                            // segment loop stops at once.
                                                                                                            if (bestMatch.distance <= 0.0d) {
                                                                                                                break segmentALoop;
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        // Passes the zero-distance exit up to the outer line
                                                                                        // loop.
                                                                                        if (bestMatch.distance <= 0.0d) {
                                                                                            break firstLineLoop;
                                                                                        }
                                                                                    }
                                                                                }

                                                                                // Each stage's anchors are merged into the best
                                                                                // match. Later stages run only while the distance
                                                                                // stays above zero: A's lines against B's points,
                                                                                // then B's lines against A's points, then point
                                                                                // pairs.
                                                                                bestMatch.updateNearest(oneAnchor, false);

                                                                                if (!(bestMatch.distance <= 0.0d)) {
                                                                                    // Anchors are cleared before each stage, so only
                                                                                    // pairs found by that stage are handed to
                                                                                    // updateNearest.
                                                                                    oneAnchor[0] = null;
                                                                                    oneAnchor[1] = null;
                                                                                    bestMatch.computeLinesToPoints(linesA, arcsB, oneAnchor);
                                                                                    bestMatch.updateNearest(oneAnchor, false);

                                                                                    if (!(bestMatch.distance <= 0.0d)) {
                                                                                        oneAnchor[0] = null;
                                                                                        oneAnchor[1] = null;
                                                                                        bestMatch.computeLinesToPoints(linesB, arcsA, oneAnchor);
                                                                                        // This stage takes lines from the second geometry
                                                                                        // and points from the first, and it is the only one
                                                                                        // that passes true.
                                                                                        bestMatch.updateNearest(oneAnchor, true);

                                                                                        if (!(bestMatch.distance <= 0.0d)) {
                                                                                            oneAnchor[0] = null;
                                                                                            oneAnchor[1] = null;

                                                                                            pointPairLoop:
                                                                                            for (int arcIndexA = 0; arcIndexA < arcsA.size(); arcIndexA++) {
                                                                                                ArcShape arcA = arcsA.get(arcIndexA);
                                                                                                if (!arcA.isEmpty()) {
                                                                                                    for (int arcIndexB = 0; arcIndexB < arcsB.size(); arcIndexB++) {
                                                                                                        ArcShape arcB = arcsB.get(arcIndexB);
                                                                                                        if (!arcB.isEmpty()) {
                                                                                                            double distanceA = arcA.point().distance(arcB.point());
                                                                                                            if (distanceA < bestMatch.distance) {
                                                                                                                bestMatch.distance = distanceA;

                                                                                                                GeoPoint geoPointA = arcA.point();
                                                                                                                oneAnchor[0] = new Anchor(arcA, 0, geoPointA);

                                                                                                                GeoPoint geoPointB = arcB.point();
                                                                                                                oneAnchor[1] = new Anchor(arcB, 0, geoPointB);
                                                                                                            }
                                                                                                            if (bestMatch.distance <= 0.0d) {
                                                                                                                break pointPairLoop;
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                            bestMatch.updateNearest(oneAnchor, false);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                        // The staged search's final best distance decides
                                                                        // whether this part holds the point.
                                                                        closestPairDistance = bestMatch.distance;
                                                                    }
                                                                } else {
                                                                    closestPairDistance = 0.0d;
                                                                }

                                                                // A tolerance of 1e-6 in projected units lets a
                                                                // point on the part's edge count. The first matching
                                                                // part's index becomes "zone:N", for example
                                                                // "zone:2".
                                                                if (closestPairDistance < 1.0E-6d) {
                                                                    zone = "zone:" + zoneIndex;
                                                                    break;
                                                                }
                                                            }
                                                            zoneIndex++;
                                                        }

                                                        // Bearing from the fix toward the nearest boundary
                                                        // point. atan2(east, north) runs clockwise from
                                                        // north and is normalised to [0,360). An offset of
                                                        // (10,0) gives 90°, (0,-10) gives 180° and (-10,0)
                                                        // gives 270°.
                                                        double bearingRadians = Math.atan2(relDx, relDy);

                                                        double bearingDegrees = (Math.toDegrees(bearingRadians) + 360.0d) % 360.0d;
                                                        // The distance and offset come from the last search
                                                        // attempt, so they belong to the final radius.
                                                        routeResult = new RouteResult(insideFinal, bestDistance, bearingDegrees, zone);
                                                    }
                                                }
                                            }

                                            if (routeResult != null) {
                                                // On the refined path, close means within accuracy
                                                // plus 3 m; accuracy 8 gives 11 m.
                                                boolean close = routeResult.distance <= gpsAccuracy + 3.0d;
                                                locationFix = new LocationFix(nearestArea, routeResult.distance, routeResult.bearing, routeResult.inside, close);
                                                locationFix.zone = routeResult.zone;
                                            } else {
                                                // Coarse fallback: the bearing comes from the
                                                // per-area edge offset, and close means within
                                                // accuracy plus 5 m, a looser margin than the
                                                // refined path.
                                                double fallbackBearing = (Math.toDegrees(Math.atan2(nearestDx, nearestDy)) + 360.0d) % 360.0d;
                                                locationFix = new LocationFix(nearestArea, minDistance, fallbackBearing, inside, minDistance <= gpsAccuracy + 5.0d);
                                            }
                                        }
                                    }
                                } else {
                                    // Non-finite or polar coordinates give an empty fix and a
                                    // candidate count of 0.
                                    indexVar.version = 0;
                                    locationFix = new LocationFix(null, 0.0d, 0.0d, false, false);
                                }

                                // Counters and rescheduling run only while monitoring is still
                                // allowed; otherwise the result is not posted.
                                if (service.canMonitor()) {
                                    service.fixCount++;
                                    service.totalGeometryNs += SystemClock.elapsedRealtimeNanos() - startNanos;
                                    // Poll faster near an area, slower when standing still
                                    long interval;
                                    // Interval: 2.5 s when an area is known and the fix is inside
                                    // it or within the configured distance plus 120 m. Otherwise
                                    // 15 s when the fix reports a speed under 0.8 m/s, and 7 s in
                                    // all other cases, including fixes with no speed.
                                    if (locationFix.area != null && (locationFix.inside || locationFix.distance <= CommunityHelper.getDistance(service) + 120)) {
                                        interval = 2500L;
                                    } else if (locationStorage.hasSpeed() && locationStorage.getSpeed() < 0.8f) {
                                        interval = 15000L;
                                    } else {
                                        interval = 7000L;
                                    }
                                    // The lock serialises interval changes. canMonitor is checked
                                    // again inside it, so a stop that lands between the check and
                                    // the lock does not re-register updates.
                                    synchronized (service.lock) {
                                        // Registration changes only when the interval actually
                                        // changes, so fixes with an unchanged interval leave the
                                        // providers alone.
                                        if (interval != service.intervalMs && service.canMonitor()) {
                                            service.intervalMs = interval;
                                            try {
                                                // Removes the listener, then asks again on the gps
                                                // and network providers present on the device,
                                                // time-based only (0 m minimum distance), with
                                                // delivery on the worker thread's looper. If a
                                                // SecurityException occurs, status code 5 is posted
                                                // while intervalMs already holds the new value.
                                                service.locationManager.removeUpdates(service.locationListener);
                                                String[] providers = {"gps", "network"};
                                                for (String provider : providers) {
                                                    if (service.locationManager.getAllProviders().contains(provider)) {
                                                        service.locationManager.requestLocationUpdates(provider, interval, 0.0f, service.locationListener, service.workerThread.getLooper());
                                                    }
                                                }
                                            } catch (SecurityException e4) {
                                                service.mainHandler.post(new StatusUpdater(service, 5));
                                            }
                                        }
                                    }
                                    // Posted last for every fix that reaches this point, empty
                                    // ones included, together with the copied fix.
                                    service.mainHandler.post(new TaskRunnable2(service, locationFix, locationStorage, 15));
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The activity kind ignores a disabled provider; the service kinds post a LongPressTask with
     * code 3 and this listener to the main handler.
     */
    @Override
    public final void onProviderDisabled(String str) {
        switch (this.kind) {
            case 0:
                break;
            default:
                ((CommunityMonitorService) this.target).mainHandler.post(new LongPressTask(3, this));
                break;
        }
    }

    /**
     * Enabling a provider triggers no action for any kind.
     */
    @Override
    public final void onProviderEnabled(String str) {
        switch (this.kind) {
            default:
                break;
        }
    }

    /**
     * Status changes are ignored for every kind.
     */
    @Override
    public final void onStatusChanged(String str, int i, Bundle bundle) {
        switch (this.kind) {
            default:
                break;
        }
    }
}
