// Stand-in for a Comparator the shrinker merged under this name (an int kind): kind 4 is the elements' own order.
package app.sort;

import java.util.Comparator;

public final class KindComparator implements Comparator {
    public final int kind;

    public KindComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            default:
                return ((Comparable) a).compareTo(b);
        }
    }
}
