// Stand-in for a CameraX capture request under the name the code calls: `sink` completes when the
// request is done.
package app.tasks2;

import future.ResultSink;

public final class CaptureRequestHolder {
    public final ResultSink sink;

    public CaptureRequestHolder() {
        this(new ResultSink());
    }

    public CaptureRequestHolder(ResultSink sink) {
        this.sink = sink;
    }
}
