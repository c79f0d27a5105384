/*
 * Holds only a timestamp, which pruneOld compares against 30 seconds to age entries out of
 * evaluationEntries.
 */
package app.overlay;

public final class EvaluationEntry {
    public final long timestampMillis;

    public EvaluationEntry(long j) {
        this.timestampMillis = j;
    }
}
