// Stand-in for a holder the shrinker merged under this name (an int kind): kind 18 is JTS's edge-end bundle
// (value is the node point, items the edge ends added to it).
package app.model;

import java.util.ArrayList;
import java.util.List;

public class DataBox {
    public final int kind;
    public Object value;
    public List items;

    public DataBox(int kind) {
        this.kind = kind;
    }

    public void add(Object item) {
        if (items == null) {
            items = new ArrayList();
        }
        items.add(item);
    }

    @Override
    public String toString() {
        return "DataBox{" + value + ": " + items + "}";
    }
}
