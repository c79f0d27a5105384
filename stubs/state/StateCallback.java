// Stand-in for Camera2CameraImpl's device StateCallback under the name the code calls; `manager` is
// the camera whose state it follows.
package state;

public final class StateCallback {
    public final UseCaseManager manager;

    public StateCallback(UseCaseManager manager) {
        this.manager = manager;
    }
}
