/*
 * Orders queue nodes by ascending score and uses tiebreaker only when the scores are equal; the
 * other fields travel with the node but never affect ordering.
 */
package app.queue;

import app.component.Component;

public final class QueueNode implements Comparable {
        public Object obj;
        public double score;
        public int tiebreaker;
        public int groupId;
        public QueueNode next;
        public Component Component;

    @Override
    public int compareTo(Object o) {
        QueueNode other = (QueueNode) o;
        // Both tests are strict comparisons, so a NaN score is neither less nor greater and falls
        // through to the tiebreaker.
        if (this.score < other.score) return -1;
        if (this.score > other.score) return 1;

        // then by tie-breaker
        if (this.tiebreaker < ((QueueNode)other).tiebreaker) return -1;
        if (this.tiebreaker > ((QueueNode)other).tiebreaker) return 1;

        return 0;
    }
    }
