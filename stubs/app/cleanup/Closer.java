// Stand-in for CameraX's DeferrableSurfaces.decrementAll under the name the code calls: undoes
// every held surface action of a list (each held surface gives back its use).
package app.cleanup;

import app.tasks.PendingAction;

import java.util.List;

public final class Closer {
    private Closer() {
    }

    public static void closeAll(List list) {
        for (Object action : list) {
            ((PendingAction) action).undo();
        }
    }
}
