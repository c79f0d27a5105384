// Stand-in for CameraX's AsyncFunction under the name the code calls: turns an input into a future of
// the next step's result.
package app.futures;

import app.concurrent.SessionFuture;

public interface AsyncTransform {
    SessionFuture apply(Object input) throws Exception;
}
