// Stand-in for the owner a layout slot belongs to (CameraX's use case state holder), under the name
// the code calls: its state.
package table;

public class LayoutOwner {
    public Object state;
}
