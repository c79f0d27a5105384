// Stand-in for CameraX's EncoderCallback under the name the code calls.
package encoder;

public interface EncoderCallback {
    void resetCallback();

    void setEventListener(app.camera.OutputConfig config);

    void addSegment(EncodedData data);

    void notifyEvent(EncodeError error);
}
