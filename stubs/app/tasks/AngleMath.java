// Stand-in for CameraX's CameraInternal under the name the code calls: a camera handed to surface requests.
// A device: it carries nothing the callers read.
package app.tasks;

public interface AngleMath {
}
