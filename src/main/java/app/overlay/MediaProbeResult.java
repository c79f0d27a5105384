/*
 * Inspects a media file with MediaExtractor and reports whether it holds a readable video track
 * and a readable audio track, plus the longest duration among readable tracks in milliseconds. Any
 * IOException or RuntimeException gives the empty result (0, false, false), and the extractor is
 * released on every path.
 */
package app.overlay;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;

public final class MediaProbeResult {

    public final boolean hasVideo;
    public final boolean hasAudio;
    public final long durationMs;

    public MediaProbeResult(long durationMs, boolean hasVideo, boolean hasAudio) {
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
        this.durationMs = durationMs;
    }

    public static MediaProbeResult probe(File sourceFile) {
        MediaExtractor extractor = new MediaExtractor();
        boolean hasVideo = false;
        boolean hasAudio = false;
        long duration = 0;
        try {
            extractor.setDataSource(sourceFile.getAbsolutePath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString("mime");
                if (mime == null) {
                    continue;
                }
                boolean isVideo = mime.startsWith("video/");
                boolean isAudio = mime.startsWith("audio/");
                if (!isVideo && !isAudio) {
                    continue;
                }
                // A track counts only if its first sample can be read
                extractor.selectTrack(i);
                // Mode 2 is SEEK_TO_CLOSEST_SYNC; the track is readable only if a sample exists
                // and it belongs to this track.
                extractor.seekTo(0, 2);
                boolean readable = extractor.getSampleTime() >= 0
                        && extractor.getSampleTrackIndex() == i;
                // Unselecting keeps one track selected at a time, so the next check is not
                // answered by this track's samples.
                extractor.unselectTrack(i);
                if (isVideo) {
                    hasVideo |= readable;
                }
                if (isAudio) {
                    hasAudio |= readable;
                }
                if (readable && format.containsKey("durationUs")) {
                    // Microseconds to milliseconds, e.g. 12,345,678 becomes 12345; tracks without
                    // durationUs leave the maximum unchanged.
                    duration = Math.max(duration, format.getLong("durationUs") / 1000L);
                }
            }
        } catch (IOException | RuntimeException ignored) {
            return new MediaProbeResult(0L, false, false);
        } finally {
            extractor.release();
        }
        return new MediaProbeResult(duration, hasVideo, hasAudio);
    }
}
