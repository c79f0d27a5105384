// Stand-in for CameraX's encoder OutputConfig under the name the code calls.
package app.camera;

public class OutputConfig {
    public final Object format;

    public OutputConfig(Object format) {
        this.format = format;
    }
}
