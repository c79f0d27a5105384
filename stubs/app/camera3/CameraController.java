// Stand-in for CameraX's Preview use case under the name the code calls; a plain device part.
package app.camera3;

import usecases.PresenceHolder;

public class CameraController extends PresenceHolder {
}
