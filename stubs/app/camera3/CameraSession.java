// Stand-in for CameraX's ImageAnalysis use case (the target class of the builder's kind 2) under
// the name the code calls; a plain device part.
package app.camera3;

import usecases.PresenceHolder;

public class CameraSession extends PresenceHolder {
}
