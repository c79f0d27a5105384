// Stand-in for Play services' ClientSettings (required scopes) merged with CameraX's
// CaptureSessionRepository (openers being created, guarded by the scopes set as lock).
package app.opener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class TripMetrics {
    public final Set scopes;
    public final LinkedHashSet openers = new LinkedHashSet();

    public TripMetrics() {
        this.scopes = new HashSet();
    }

    public TripMetrics(Collection scopes) {
        this.scopes = scopes == null ? new HashSet() : new HashSet(scopes);
    }

    /** A copy of the openers being created, in the order they were added. */
    public ArrayList getOpeners() {
        synchronized (scopes) {
            return new ArrayList(openers);
        }
    }

    /** Forgets one opener, once its session is created or has failed. */
    public void removeOpener(Object opener) {
        synchronized (scopes) {
            openers.remove(opener);
        }
    }
}
