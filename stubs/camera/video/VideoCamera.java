// Stand-in for CameraX's Recorder under the name the code calls: the video output of a video
// capture use case, built with its quality and bitrates; it keeps the camera source's state it is
// told of. A device: bound to a camera with an effect, it hands each frame, a Canvas on a plain
// frame bitmap (nothing real is drawn), to the effect's draw listener on the effect's thread.
package camera.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Size;

import app.functions.Function;
import app.preview.OverlayFrame;
import app.render.WatermarkPipeline;

import video.Quality;

public final class VideoCamera implements VideoConfigSource {
    /** 0 unset, 1 active streaming, 2 active not streaming, 3 inactive. */
    public int sourceState;
    /** The frame size is the quality's first size; the bitrates are in bits per second. */
    public final Quality quality;
    public final int videoBitrate;
    public final int audioBitrate;
    /** The bound camera's lens facing (0 front, 1 back) and the effect its frames go through. */
    public int lensFacing = -1;
    public WatermarkPipeline effect;
    /** The canvas on the frame bitmap that every frame is drawn on. */
    public volatile Canvas frameCanvas;

    public VideoCamera(Quality quality, int videoBitrate, int audioBitrate) {
        this.quality = quality;
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
    }

    @Override
    public void onSourceStateChanged(int state) {
        this.sourceState = state;
    }

    public void bind(int lensFacing, WatermarkPipeline effect) {
        this.lensFacing = lensFacing;
        this.effect = effect;
    }

    /** One frame: the sensor is turned 270 degrees on the front camera and 90 on the back one, as on most phones. */
    public void produceFrame() {
        WatermarkPipeline target = this.effect;
        if (target == null) {
            return;
        }
        target.executor.handler.post(() -> {
            Object listener = target.executor.dispatchAdapter;
            if (listener == null) {
                return;
            }
            Size size = this.quality.sizes.get(0);
            if (this.frameCanvas == null) {
                this.frameCanvas = new Canvas(Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888));
            }
            OverlayFrame frame = new OverlayFrame(null, new Rect(0, 0, size.getWidth(), size.getHeight()), this.lensFacing == 0 ? 270 : 90, false);
            frame.canvas = this.frameCanvas;
            ((Function) listener).map(frame);
        });
    }
}
