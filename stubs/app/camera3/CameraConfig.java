// Stand-in for CameraX's CameraConfig under the name the code calls (the code only hands it round).
package app.camera3;

public class CameraConfig {
}
