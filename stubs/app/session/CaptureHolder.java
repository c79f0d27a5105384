// Stand-in for CameraX's request-complete listener holder under the name the code calls: keeps the
// completer of the request it waits for.
package app.session;

import app.futures.Completer;

public class CaptureHolder {
    public Completer completer;
}
