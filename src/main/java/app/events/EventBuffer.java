package app.events;

import app.overlay.ConsensusResult;
import app.overlay.OfferData;
import app.overlay.OfferFingerprints;

import java.util.ArrayList;

/**
 * The frames of one package's screen that held a complete offer, kept until the window changes
 * (its generation), so that an offer is sent only when frames agree on it.
 */
public final class EventBuffer {
    public long generation = Long.MIN_VALUE;
    public final ArrayList<String> keys = new ArrayList<>();
    public long firstSeenAt;

    /**
     * Records one frame's offer. A frame with strong evidence (the whole offer region with both
     * anchors) is accepted at once (state 1); otherwise two matching frames confirm it (state 3)
     * and a first sighting asks for another frame (state 2). An offer already sent for this window
     * (its key is currentToken) is held (state 4). Frames that disagree with the offer seen most
     * are counted as rejected.
     */
    public synchronized ConsensusResult observe(String packageName, long generation, String currentToken,
                                                OfferData currentOffer, OfferData offer, long capturedAt, boolean strong) {
        if (generation != this.generation) {
            this.generation = generation;
            keys.clear();
            firstSeenAt = capturedAt;
        }
        if (keys.isEmpty()) firstSeenAt = capturedAt;
        String key = OfferFingerprints.offerKey(packageName, offer);
        keys.add(key);
        int matching = 0;
        for (String seen : keys) {
            if (seen.equals(key)) matching++;
        }
        int rejected = keys.size() - matching;
        int state;
        if (key.equals(currentToken)) {
            state = 4;
        } else if (strong) {
            state = 1;
        } else if (matching >= 2) {
            state = 3;
        } else {
            state = 2;
        }
        return new ConsensusResult(state, keys.size(), matching, rejected, firstSeenAt);
    }
}
