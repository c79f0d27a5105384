// Stand-in for the CameraX callback that receives a camera's config, under the name the code calls.
package app.camera3;

public interface ConfigCallback {
    void onConfig(CameraConfig config);
}
