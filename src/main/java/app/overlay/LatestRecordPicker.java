/*
 * Merge function, shaped like a map compute callback taking (key, current value), that decides
 * which RecordingStats stays for a key.
 */
package app.overlay;

import br.com.obrevex.copilot.OfferNotificationService;

import java.util.function.BiFunction;

public final class LatestRecordPicker implements BiFunction {
    public final RecordingStats defaultValue;

    public LatestRecordPicker(RecordingStats recordingStats) {
        this.defaultValue = recordingStats;
    }

    @Override
    public final Object apply(Object key, Object value) {
        String keyName = (String) key;
        RecordingStats existing = (RecordingStats) value;
        int version = OfferNotificationService.stateVersion;
        RecordingStats candidate = this.defaultValue;
        // Keeps the existing record for the same key when it started earlier.
        if (existing != null && existing.key.equals(candidate.key) && existing.startTime > 0 && existing.startTime <= candidate.startTime) {
            return existing;
        }
        // A null existing value, a different key or a start time of 0 all give the candidate. For
        // example, an existing start of 500 against a candidate start of 400 also gives the
        // candidate.
        return candidate;
    }
}
