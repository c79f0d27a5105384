// Stand-in for Guava's ImmutableList (as ML Kit bundles it) under the name the code calls: a list
// that cannot change.
package app.collect;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

public final class ValueList extends AbstractList implements RandomAccess {
    private final Object[] items;

    private ValueList(Object[] items) {
        this.items = items;
    }

    public static ValueList of(Object... items) {
        for (Object item : items) {
            if (item == null) {
                throw new NullPointerException("null element");
            }
        }
        return new ValueList(items.clone());
    }

    public static ValueList copyOf(Collection items) {
        return of(items.toArray());
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public String toString() {
        return Arrays.toString(items);
    }
}
