/*
 * A pool that keeps only captures taken after focus, exposure and white balance have settled.
 * acceptIfConverged is the way in, and the inherited recycle is blocked.
 */
package app.pool;

import app.tasks.AeState;
import app.tasks.AfState;
import app.tasks.AwbState;
import app.tasks.PlayTask;

import app.usecase.TimestampSource;

import app.camera3.Snapshot;
import app.camera3.CloseableStream;

import app.callback.EventCallback;

public final class FocusAwarePool extends InstallReferrerClient {



    public FocusAwarePool(int capacity, EventCallback listener) {
        super(capacity, listener);
    }

    @Override
    public final void recycle(Object element) {
        // throw null raises NullPointerException, so any direct call to recycle fails.
        throw null;
    }

    // use instead of recycle
    public final void acceptIfConverged(CloseableStream element) throws Exception {
        Snapshot item = element.getSnapshot();
        PlayTask result = null;
        if (item instanceof TimestampSource) {
            result = ((TimestampSource) item).source;
        }
        // An element is pooled only if its snapshot is a TimestampSource with a PlayTask whose AF
        // is locked-focused or passive-focused and whose AE and AWB have both converged. Anything
        // else is closed at once instead of pooled.
        if (!(result != null &&
                (result.getAfState() == AfState.LOCKED_FOCUSED || result.getAfState() == AfState.PASSIVE_FOCUSED)
                && result.getAeState() == AeState.CONVERGED

                && result.getAwbState() == AwbState.CONVERGED
        )) {
            ((EventCallback)listener).getClass();
            element.close();
        } else {
            // The inherited recycle may evict the oldest pooled element and close it.
            super.recycle(element);
        }
    }



}
