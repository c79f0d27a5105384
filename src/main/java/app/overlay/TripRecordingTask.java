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
   // Does nothing once the service is destroyed; otherwise it ends the finalizing step.
   if (s.destroyed) return;
   s.finalizing = false;
   s.outputFile = null;
   s.lastElapsedMs = 0L;
   String acceptedFix = location;
   // A non-empty message ends the recording without adding elapsed.
   if (!acceptedFix.isEmpty()) {
    s.failRecording(acceptedFix);
    return;
   }
   s.baseTime += elapsed;
   // A requested stop takes precedence over a segment cut (closing) or autoStop (size limit).
   if (s.stopPending) {
    s.finishStop(s.pendingStopReason);
   } else if (s.closing || autoStop) {
    s.closing = false;
    s.beginRecording();
   } else {
    s.finishStop("");
   }
 }
}
