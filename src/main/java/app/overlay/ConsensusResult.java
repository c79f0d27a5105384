package app.overlay;

/**
 * The consensus over the frames of one offer. state: 2 observed (another frame is wanted), 3
 * confirmed by matching frames, 4 waiting for commit, 1 accepted on strong evidence alone.
 */
public final class ConsensusResult {
    public final int state;
    public final int observations;
    public final int matching;
    public final int rejected;
    public final long firstSeenAt;

    public ConsensusResult(int state, int observations, int matching, int rejected, long firstSeenAt) {
        this.state = state;
        this.observations = observations;
        this.matching = matching;
        this.rejected = rejected;
        this.firstSeenAt = firstSeenAt;
    }
}
