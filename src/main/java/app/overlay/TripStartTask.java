/*
 * Runs a delayed recording start for TripRecordingService, tagged with the session id current when
 * it was posted. It does nothing if the service was destroyed or a newer session began, and it
 * completes any stop requested in the meantime. When no size budget was granted it fails with a
 * storage message. Otherwise it creates the output file, builds and starts a recorder with audio,
 * saves the starting state and arms the watchdog. A failed start deletes the partial file and
 * reports through failRecording.
 */
package app.overlay;

import android.os.Handler;

import app.collect.Check;

import app.support.ReceiverRegistrar;

import app.tasks.RecorderBuilder;

import br.com.obrevex.copilot.TripRecordingService;

import camera.output.OutputSettings;

import camera.video.VideoCamera;
import camera.video.VideoOptions;
import camera.video.VideoRecorder;

import java.io.File;
import java.io.IOException;

public final class TripStartTask implements Runnable {
    /**
     * Compared with currentSessionId, so a task posted for an earlier start does nothing.
     */
    public final long sessionId;
    /**
     * Used as the failure message when no budget was granted; empty means a default message is
     * chosen.
     */
    public final String path;
    /**
     * Byte budget for the output file; zero or less means there is no room to record.
     */
    public final long sizeLimit;
    public final TripRecordingService service;

    public TripStartTask(TripRecordingService tripRecordingService, long sessionId, long sizeLimit, String path) {
        this.service = tripRecordingService;
        this.sessionId = sessionId;
        this.sizeLimit = sizeLimit;
        this.path = path;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TripRecordingService tripRecordingService = this.service;
        // Both checks come before any state changes, so a stale task leaves startPending as the
        // newer start set it.
        if (tripRecordingService.destroyed || this.sessionId != tripRecordingService.currentSessionId) {
            return;
        }
        // From here this start is no longer pending, even if it then fails or turns into a stop.
        tripRecordingService.startPending = false;
        if (tripRecordingService.destroyed) {
            return;
        }
        // A stop requested while the start was pending takes precedence: no recorder is created,
        // and finishStop runs with the saved reason.
        if (tripRecordingService.stopPending) {
            tripRecordingService.finishStop(tripRecordingService.pendingStopReason);
            return;
        }
        long limit = this.sizeLimit;
        if (limit <= 0) {
            tripRecordingService.storageFull = true;
            String message = this.path;
            // With no message given, the text depends on the store: one or more recordings gives
            // the storage-limit text, and none gives the free-space text.
            if (message.isEmpty()) {
                if (tripRecordingService.recordingStore.countRecordings() >= 1) {
                    message = "O armazenamento chegou ao limite. Apague uma gravação para continuar; nenhum vídeo será apagado automaticamente.";
                } else {
                    message = "Não há espaço livre suficiente no armazenamento do aparelho.";
                }
            }
            tripRecordingService.failRecording(message);
            return;
        }
        // Stored on the service and read back below for the recorder settings.
        tripRecordingService.fileSizeLimit = limit;
        try {
            File outputFile = tripRecordingService.recordingStore.createPartFile(tripRecordingService.tripId);
            tripRecordingService.outputFile = outputFile;
            RecorderBuilder builder = new RecorderBuilder(outputFile);
            long fileSizeLimit = tripRecordingService.fileSizeLimit;
            // Always passes here, because limits of 0 or less returned earlier.
            Check.checkArgument("The specified file size limit can't be negative.", fileSizeLimit >= 0L);
            ((OutputSettings) builder.settings).fileSizeLimit = fileSizeLimit;
            VideoOptions build = builder.build();
            VideoRecorder videoRecorder = new VideoRecorder(tripRecordingService, (VideoCamera) tripRecordingService.videoCapture.getOutput(), build);
            // Audio is enabled before start is called, so the recording includes it.
            videoRecorder.withAudioEnabled();
            // The byte counter and the finalizing flag are reset before start, so events from the
            // new recorder begin from a clean state.
            tripRecordingService.recordedBytes = 0L;
            tripRecordingService.finalizing = false;
            // Recorder events are delivered on the main executor to a TripEventConsumer tagged
            // with the current session id.
            tripRecordingService.recorder = videoRecorder.start(ReceiverRegistrar.getMainExecutor(tripRecordingService), new TripEventConsumer(tripRecordingService, tripRecordingService.currentSessionId, 0));
            // The starting state is saved only after start returns without throwing.
            tripRecordingService.recordingStore.saveState("starting", tripRecordingService.tripId, tripRecordingService.outputFile.getName(), tripRecordingService.startTime, tripRecordingService.baseTime, "");
            if (tripRecordingService.watchdogEnabled) {
                Handler handler = tripRecordingService.mainHandler;
                TripRecordingTask2 watchdogTask = tripRecordingService.watchdogTask;
                // The watchdog is removed before it is posted, so only one check is queued; it
                // fires 8 seconds after the start.
                handler.removeCallbacks(watchdogTask);
                tripRecordingService.mainHandler.postDelayed(watchdogTask, 8000L);
            }
            tripRecordingService.onRecordingStarted();
        } catch (RuntimeException | IOException e) {
            // Both an IOException from creating the file and runtime errors from the recorder land
            // here. The partial file is deleted and outputFile cleared so nothing refers to it.
            File file = tripRecordingService.outputFile;
            if (file != null) {
                file.delete();
            }
            tripRecordingService.outputFile = null;
            tripRecordingService.failRecording("Não foi possível iniciar uma gravação com vídeo e áudio.");
        }
    }
}
