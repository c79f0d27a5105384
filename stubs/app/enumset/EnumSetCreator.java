// Stand-in for JTS's FastSegmentSetIntersectionFinder under the name the code calls: delegate is the intersector
// built once over the given segment strings.
package app.enumset;

import app.tasks.Callback;

import java.util.Collection;

public class EnumSetCreator {
    public final Object delegate;
    private volatile boolean cancelled;

    public EnumSetCreator(Collection segmentStrings) {
        this.delegate = new Callback(segmentStrings);
    }

    /** As a cancellation token: cancels. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
