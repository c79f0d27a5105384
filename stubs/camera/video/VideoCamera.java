// Stand-in for CameraX's Recorder under the name the code calls: the video output of a video
// capture use case; it keeps the camera source's state it is told of.
package camera.video;

public final class VideoCamera implements VideoConfigSource {
    /** 0 unset, 1 active streaming, 2 active not streaming, 3 inactive. */
    public int sourceState;

    @Override
    public void onSourceStateChanged(int state) {
        this.sourceState = state;
    }
}
