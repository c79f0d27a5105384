// Stand-in for CameraX's VideoOutput under the name the code calls: where a video capture sends its
// frames; it hears when the camera's source starts or stops.
package camera.video;

public interface VideoConfigSource {
    /** 1 active streaming, 2 active not streaming, 3 inactive. */
    void onSourceStateChanged(int state);
}
