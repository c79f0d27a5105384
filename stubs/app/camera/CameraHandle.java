// Stand-in for CameraX's ProcessCameraProvider under the name the code calls (what the provider's
// future gives DeferredAction). A device: it binds a video capture, with its effect, to the camera a
// selector chooses; the capture's output then hands each frame to the effect.
package app.camera;

import app.concurrent.ResultFuture;
import app.render.WatermarkPipeline;

import camera.video.VideoCamera;
import camera.video.VideoStreamSession;

import future.ResultSink;

public class CameraHandle {
    /** The provider's future; the camera stand-in needs no initialization, so it is done at once. */
    public static ResultFuture getInstance() {
        Provider future = new Provider();
        future.set(new CameraHandle());
        return future;
    }

    public void bindToLifecycle(CameraSelector selector, VideoStreamSession capture, WatermarkPipeline effect) {
        ((VideoCamera) capture.getOutput()).bind(selector.lensFacing, effect);
    }

    static final class Provider extends ResultSink implements ResultFuture<Object> {
    }
}
