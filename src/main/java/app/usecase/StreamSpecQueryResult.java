/*
 * Value object pairing a non-null map of stream specs with a maximum supported frame rate.
 * Equality, hashing and the text form all use both fields.
 */
package app.usecase;

import java.util.Map;

import app.util.Precondition2;

public final class StreamSpecQueryResult {
    public final Map streamSpecs;
    public final int maxSupportedFrameRate;

    public StreamSpecQueryResult(int i, Map map) {
        // The map must be non-null, because hashCode calls it directly.
        Precondition2.checkNotNullParameter("streamSpecs", map);
        this.streamSpecs = map;
        this.maxSupportedFrameRate = i;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StreamSpecQueryResult)) {
            return false;
        }
        StreamSpecQueryResult streamSpecQueryResult = (StreamSpecQueryResult) obj;
        if (!Precondition2.areEqual(this.streamSpecs, streamSpecQueryResult.streamSpecs) || this.maxSupportedFrameRate != streamSpecQueryResult.maxSupportedFrameRate) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Integer.hashCode returns the int itself. A map hash of 10 with a rate of 30 therefore
        // gives 10*31+30=340.
        return Integer.hashCode(this.maxSupportedFrameRate) + (this.streamSpecs.hashCode() * 31);
    }

    public final String toString() {
        return "StreamSpecQueryResult(streamSpecs=" + this.streamSpecs + ", maxSupportedFrameRate=" + this.maxSupportedFrameRate + ")";
    }
}
