// Stand-in for CameraX's AsyncFunction (input to a future of the output) under the name the code calls.
package app.asyncfn;

import app.pending.PendingFuture;

public interface AsyncFunction {
    PendingFuture apply(Object input) throws Exception;
}
