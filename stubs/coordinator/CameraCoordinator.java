// Stand-in for CameraX's CameraCoordinator under the name the code calls.
package coordinator;

public interface CameraCoordinator {
}
