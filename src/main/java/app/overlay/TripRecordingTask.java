package app.overlay;

import br.com.obrevex.copilot.TripRecordingService;

public final class TripRecordingTask implements Runnable {

 public final TripRecordingService tripService;
 public final String location;
  public final long   elapsed;
  public final boolean autoStop;

 public TripRecordingTask(TripRecordingService tripService, String location, long elapsed, boolean autoStop) {
 this.tripService = tripService;
 this.location = location;
  this.elapsed = elapsed;
  this.autoStop = autoStop;
 }

 @Override public final void run() {
   TripRecordingService s = tripService;
   // Does nothing once the trip is stopping or finalizing.
   if (s.stopping || s.finalizing) return;
   s.armed = false;
   s.pendingLocation = null;
   s.lastFixTime = 0L;
   String acceptedFix = location;
   // A non-empty fix is handed off without adding elapsed.
   if (!acceptedFix.isEmpty()) {
    s.handleLocation(acceptedFix);
    return;
   }
   s.distance += elapsed;
   // locationReady takes precedence over a pending request or autoStop.
   if (s.locationReady) {
    s.finishTrip(s.stopReason);
   } else if (s.locationRequested || autoStop) {
    s.locationRequested = false;
    s.beginRecording();
   } else {
    s.finishTrip("");
   }
 }
}
