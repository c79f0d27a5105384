/*
 * Handles callbacks for one recording session of the trip service, chosen by mode. Mode 0 takes
 * video events: a RecordingStopped event cancels the timeout and persists either the stopping or
 * the active state, and a status event persists the elapsed time. A finish event hands probing and
 * saving to the service executor through TripFinalizeTask. Any other mode treats the value as an
 * error and posts TripErrorTask to the service handler. Events whose session id no longer matches
 * the service are dropped.
 */
package app.overlay;

import br.com.obrevex.copilot.JourneyBubbleService;
import br.com.obrevex.copilot.TripRecordingService;

import camera.video.RecordingFinished;
import camera.video.RecordingStatus;
import camera.video.RecordingStopped;
import camera.video.VideoEvent;

import java.io.File;

import util.ValueConsumer;

public final class TripEventConsumer implements ValueConsumer {
    /**
     * 0 selects video-event handling; any other value selects error handling.
     */
    public final int mode;
    public final TripRecordingService service;
    /**
     * The session this consumer was created for, compared against the service's current session to
     * drop stale callbacks.
     */
    public final long sessionId;

    public TripEventConsumer(TripRecordingService service, long sessionId, int mode) {
        this.mode = mode;
        this.service = service;
        this.sessionId = sessionId;
    }

    @Override
    public final void accept(Object value) {
        switch (this.mode) {
        case 0: {
            TripRecordingService service = this.service;
            VideoEvent event = (VideoEvent) value;
            long activeSessionId = service.currentSessionId;
            // Events of an older or already stopped session are ignored.
            if (this.sessionId != activeSessionId || service.destroyed || service.finished) {
                return;
            }

            // A RecordingStopped event cancels the timeout and sets both recordingActive and
            // recordingStarted before the state is saved.
            if (event instanceof RecordingStopped) {
                service.handler.removeCallbacks(service.timeoutTask);
                service.recordingActive = true;
                service.recordingStarted = true;
                // When a stop is pending, the state is saved as stopping with the pending reason
                // and the recorder is closed. Close failures are swallowed, so the saved state
                // still stands.
                if (service.stopPending) {
                    RecordingStore store = service.recordingStore;
                    String tripId = service.tripId;
                    File outputFile = service.outputFile;
                    String fileName;
                    // A missing output file is stored as an empty file name.
                    if (outputFile != null) {
                        fileName = outputFile.getName();
                    } else {
                        fileName = "";
                    }

                    store.saveState("stopping", tripId, fileName, service.startTime, service.baseTime, service.pendingStopReason);
                    JourneyBubbleService.broadcastAccountRuntime(service);
                    JourneyBubbleService.sendForegroundState(service, null);
                    if (service.recorder != null) {
                        try {
                            service.recorder.close();
                        } catch (RuntimeException e) {
                            // Failures while closing the recording are ignored.
                        }
                    }
                } else {
                    RecordingStore store = service.recordingStore;
                    String tripId = service.tripId;
                    File outputFile = service.outputFile;
                    String fileName;
                    if (outputFile != null) {
                        fileName = outputFile.getName();
                    } else {
                        fileName = "";
                    }

                    // Without a pending stop, the recording is saved as active with no stop reason
                    // and published.
                    store.saveState("active", tripId, fileName, service.startTime, service.baseTime, "");
                    service.publishState();
                    JourneyBubbleService.broadcastAccountRuntime(service);
                    JourneyBubbleService.sendForegroundState(service, null);
                }
            } else if (event instanceof RecordingStatus) {
                // Status timing arrives in nanoseconds and is clamped at zero; for example,
                // 2,500,000,000 ns gives 2500 ms, and with a baseTime of 60000 the saved time is
                // 62500.
                service.lastElapsedMs = Math.max(0L, ((RecordingStatus) event).timing.nanos / 1000000L);
                long elapsed = service.baseTime + service.lastElapsedMs;
                RecordingStore store = service.recordingStore;
                String state = "starting";
                // The saved state prefers stopping over active, and falls back to starting when
                // neither holds.
                if (service.stopPending) {
                    state = "stopping";
                } else if (service.recordingActive) {
                    state = "active";
                }

                String tripId = service.tripId;
                File outputFile = service.outputFile;
                String fileName;
                if (outputFile != null) {
                    fileName = outputFile.getName();
                } else {
                    fileName = "";
                }

                store.saveState(state, tripId, fileName, service.startTime, elapsed, "");
                service.publishState();
            } else if (event instanceof RecordingFinished) {
                RecordingFinished finished = (RecordingFinished) event;
                // finalizing makes a second finish event for the same recording do nothing.
                if (!service.finalizing) {
                    service.handler.removeCallbacks(service.timeoutTask);
                    service.finalizing = true;
                    service.recorder = null;
                    int code = finished.code;
                    // Finish code 3 marks the storage as full.
                    if (code == 3) {
                        service.storageFull = true;
                    }

                    File outputFile = service.outputFile;
                    String tripId = service.tripId;
                    long startTime = service.startTime;
                    long elapsed = service.lastElapsedMs;
                    // A result notification is requested only for finish code 2.
                    boolean notifyResult = code == 2;
                    // The file counts as usable only if it exists as a regular file with nonzero
                    // length.
                    boolean hasFile = outputFile != null && outputFile.isFile() && outputFile.length() > 0L;

                    RecordingStore store = service.recordingStore;
                    TripFinalizeTask task = new TripFinalizeTask(service, hasFile, outputFile, store, tripId, startTime, elapsed, finished, notifyResult);
                    // Finalization runs on the service executor rather than in this callback.
                    service.executor.execute(task);
                }
            }
            return;
        }
        default: {
            TripRecordingService service = this.service;
            Throwable error = (Throwable) value;
            // Error handling is posted to the service handler, tagged with this consumer's session
            // id.
            service.handler.post(new TripErrorTask(service, this.sessionId, 1));
            return;
        }
        }
    }
}
