// Stand-in for CameraX's ProcessCameraProvider under the name the code calls (what the provider's
// future gives DeferredAction); it carries no members because the code calls none on this name.
package app.camera;

public class CameraHandle {
}
