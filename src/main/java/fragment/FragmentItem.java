package fragment;

/**
 * One fragment as the fragment store keeps it: its unique id, whether its state is retained across
 * configuration changes, whether it is added, and the manager of its children.
 */
public class FragmentItem {
    public final String uniqueId;
    public boolean retained;
    public boolean added;
    public final ChildManager childManager = new ChildManager();

    public FragmentItem(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public String toString() {
        return "FragmentItem{" + uniqueId + "}";
    }
}
