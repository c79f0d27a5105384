/*
 * Runs one of two recovery steps on TripRecordingService's fields, chosen by action. Action 0
 * handles a camera start still in the starting state when its timer fires. Any other action shuts
 * the camera down after a start already failed, and warns that the last video's finalization is
 * unconfirmed.
 */
package app.overlay;

import app.timer.TimeoutFuture;
import app.timer.TimeoutTask;
import br.com.obrevex.copilot.TripRecordingService;
import camera.video.VideoRecorder;

public final class TripRecordingTask2 implements Runnable {
    public final int action;
    public final TripRecordingService tripService;

    public TripRecordingTask2(TripRecordingService tripRecordingService, int i) {
        this.action = i;
        this.tripService = tripRecordingService;
    }

    @Override
    public final void run() {
        int i = this.action;
        TripRecordingService tripRecordingService = this.tripService;
        switch (i) {
            case 0:
                // Acts only while the service is alive and its recording store still reports
                // 'starting'; if the start finished or the service was destroyed meanwhile,
                // nothing happens.
                if (tripRecordingService.destroyed || tripRecordingService.recordingStore == null || !"starting".equals(tripRecordingService.recordingStore.currentState())) {
                    return;
                }
                tripRecordingService.failureMessage = "A câmera não iniciou em até 8 segundos. Confira se ela está livre e tente novamente.";
                tripRecordingService.startFailed = true;
                TimeoutFuture timeoutFuture = tripRecordingService.timeout;
                // The pending timeout is cancelled only if it has not completed, then dropped
                // along with the starting flag.
                if (timeoutFuture != null && !timeoutFuture.future.isDone()) {
                    tripRecordingService.timeout.cancel(true);
                }
                tripRecordingService.timeout = null;
                tripRecordingService.starting = false;
                // Without a recorder the pending start is cleared here before notifyFailure; with
                // one, the message goes to reportFailure instead.
                if (tripRecordingService.recorder == null) {
                    tripRecordingService.startPending = false;
                    tripRecordingService.notifyFailure("A câmera não iniciou em até 8 segundos. Confira se ela está livre e tente novamente.");
                    return;
                } else {
                    tripRecordingService.reportFailure("A câmera não iniciou em até 8 segundos. Confira se ela está livre e tente novamente.");
                    return;
                }
            default:
                // This path runs only after startFailed was set, for example by action 0 above.
                if (tripRecordingService.destroyed || !tripRecordingService.startFailed) {
                    return;
                }
                tripRecordingService.finalizeFailed = true;
                tripRecordingService.recordingActive = false;
                TimeoutTask timeoutTask = tripRecordingService.timeout;
                if (timeoutTask != null) {
                    timeoutTask.cancel(true);
                }
                tripRecordingService.timeout = null;
                tripRecordingService.starting = false;
                tripRecordingService.startPending = false;
                VideoRecorder videoRecorder = tripRecordingService.recorder;
                if (videoRecorder != null) {
                    // Errors while closing are ignored so the rest of the shutdown still runs:
                    // clearing the recorder and camera flag and warning the user.
                    try {
                        videoRecorder.close();
                    } catch (RuntimeException unused) {
                    }
                    tripRecordingService.recorder = null;
                }
                tripRecordingService.cameraOpen = false;
                tripRecordingService.reportWarning("A câmera foi desligada, mas a finalização do último vídeo não foi confirmada. Confira suas gravações.");
                return;
        }
    }
}
