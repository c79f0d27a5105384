/*
 * Tree node keyed by an int, with parent and next links and a map from child key to NodeEntry that
 * is created on demand. toString delegates to data.
 */
package ui.layout;

import ui.model.GeoPoint;
import ui.model.LayoutInfo;

import java.util.HashMap;

public final class NodeTree {
    public int key;
    public NodeTree next;
    public LayoutInfo data;
    /**
     * Null until the first addChild call creates it.
     */
    public HashMap children;
    public NodeTree parent;

    public final void addChild(NodeTree insertNode, GeoPoint insertvalue) {
        if (this.children == null)
            this.children = new HashMap();

        // The first entry added for a key stays; a later node with the same key is ignored along
        // with its value. Keys are stored as boxed Integers.
        NodeEntry curr = (NodeEntry) this.children.get(insertNode.key);
        if (curr == null) {
            NodeEntry entry = new NodeEntry();
            entry.node = insertNode;
            entry.value = insertvalue;
            this.children.put(insertNode.key, entry);
        }
    }

    @Override
    public final String toString() {
        // data must be set before this is called.
        return this.data.toString();
    }
}
