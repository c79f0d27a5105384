// Stand-in for a layout slot (a mode and its owner) under the name the code calls.
package table;

public class Layout {
    public int mode;
    private final LayoutOwner owner;

    public Layout(int mode, LayoutOwner owner) {
        this.mode = mode;
        this.owner = owner;
    }

    public LayoutOwner owner() {
        return owner;
    }
}
