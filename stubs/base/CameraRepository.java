// Stand-in for CameraX's CameraRepository under the name the code calls (a device stand-in: no cameras of its own).
package base;

public class CameraRepository {
}
