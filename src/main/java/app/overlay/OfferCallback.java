/*
 * Single-method callback that hands a VideoSurfaceHolder to its implementer.
 */
package app.overlay;

import camera.video.VideoSurfaceHolder;

public interface OfferCallback {
    void accept(VideoSurfaceHolder item);
}
