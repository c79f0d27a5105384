// Stand-in for CameraX's ImageCapture use case under the name the code calls; a plain device part.
package app.camera3;

import usecases.PresenceHolder;

public class CameraTarget extends PresenceHolder {
}
