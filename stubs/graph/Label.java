// Stand-in for JTS geomgraph's Label under the name the code calls: a location per geometry
// (index 0 and 1), each in a cell whose value is the int[] of locations (-1 = unset).
package graph;

public class Label {
    public static final class Cell {
        public Object value = new int[] {-1};

        public boolean isUnset() {
            for (int v : (int[]) value) {
                if (v != -1) {
                    return false;
                }
            }
            return true;
        }
    }

    public final Cell[] elements = {new Cell(), new Cell()};

    public Label(int geometryIndex, int location) {
        setLocation(geometryIndex, location);
    }

    public int locationAt(int geometryIndex) {
        return ((int[]) elements[geometryIndex].value)[0];
    }

    public void setLocation(int geometryIndex, int location) {
        ((int[]) elements[geometryIndex].value)[0] = location;
    }
}
