/*
 * Finalizes a finished trip recording and reports the outcome. A usable file is probed: a playable
 * video is finalized and recorded as finished, while one without video is recorded as interrupted
 * and deleted. Without a usable file, a nonzero stop code picks a user message and records an
 * interruption. A TripRecordingTask carrying the message, duration and notify flag is then posted
 * to the service handler.
 */
package app.overlay;

import br.com.obrevex.copilot.TripRecordingService;

import camera.video.RecordingFinished;

import java.io.File;
import java.io.IOException;

public final class TripFinalizeTask implements Runnable {
    public final TripRecordingService service;
    public final boolean hasFile;
    public final File file;
    public final RecordingStore store;
    public final String tripId;
    public final long startTime;
    /**
     * Receives the caller's last elapsed milliseconds; it serves as the fallback duration and as
     * the time in interruption records.
     */
    public final long endTime;
    public final RecordingFinished stopInfo;
    public final boolean notifyResult;

    public TripFinalizeTask(TripRecordingService service, boolean hasFile, File file, RecordingStore store, String tripId, long startTime, long endTime, RecordingFinished stopInfo, boolean notifyResult) {
        this.service = service;
        this.hasFile = hasFile;
        this.file = file;
        this.store = store;
        this.tripId = tripId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.stopInfo = stopInfo;
        this.notifyResult = notifyResult;
    }

    @Override
    public final void run() {
        TripRecordingService service = this.service;
        File file = this.file;
        RecordingStore store = this.store;
        // The message stays empty after a clean save with audio, and also when there is no file
        // and the stop code is 0.
        String message = "";
        long duration = 0L;
        if (this.hasFile && file != null && file.exists()) {
            try {
                MediaProbeResult probe = MediaProbeResult.probe(file);
                if (probe.hasVideo) {
                    File finalFile = store.finalizePartFile(file);
                    duration = probe.durationMs;
                    // A probe duration of zero or less falls back to the elapsed time; for
                    // example, a probe of 0 with endTime 90000 records 90000 ms.
                    if (duration <= 0L) {
                        duration = this.endTime;
                    }

                    store.recordFinished(finalFile, this.tripId, this.startTime, duration, probe.hasAudio);
                    if (!probe.hasAudio) {
                        message = "Vídeo salvo sem áudio: o microfone não produziu áudio nesta gravação.";
                    }
                } else {
                    message = "O aparelho não produziu um arquivo de vídeo reproduzível.";
                    // A file with no video track is recorded as interrupted with the probe's
                    // values, then deleted.
                    store.recordInterrupted(TripRecordingService.fileKey(file), this.tripId, this.startTime, probe.durationMs, probe.hasVideo, probe.hasAudio);
                    file.delete();
                }
            } catch (IOException | RuntimeException e) {
                // A probe or finalize failure records an interruption with the elapsed time and no
                // tracks, and leaves the file in place.
                store.recordInterrupted(TripRecordingService.fileKey(file), this.tripId, this.startTime, this.endTime, false, false);
                message = "O arquivo da gravação não pôde ser finalizado com segurança.";
            }
        } else {
            int code = this.stopInfo.code;
            // With no usable file and stop code 0, nothing is recorded. Codes 3, 4 and 8 get their
            // own messages; any other code gets a generic one.
            if (code != 0) {
                if (code == 3) {
                    message = "O armazenamento ficou sem espaço. A gravação foi encerrada.";
                } else if (code == 4) {
                    message = "A câmera ou o microfone ficou indisponível. A gravação foi encerrada.";
                } else if (code == 8) {
                    message = "Nenhum arquivo válido de vídeo e áudio foi produzido.";
                } else {
                    message = "A gravação foi interrompida pelo aparelho e o arquivo não foi salvo.";
                }

                store.recordInterrupted(TripRecordingService.fileKey(file), this.tripId, this.startTime, this.endTime, false, false);
                if (file != null) {
                    file.delete();
                }
            }
        }

        // The duration stays 0 unless a video was finalized.
        service.handler.post(new TripRecordingTask(service, message, duration, this.notifyResult));
    }
}
