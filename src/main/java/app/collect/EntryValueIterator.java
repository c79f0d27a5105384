/*
 * Wraps an iterator over map entries so that it yields each entry's value instead of the entry.
 */
package app.collect;

import java.util.Iterator;
import java.util.Map;

public final class EntryValueIterator extends TransformingIterator {
    public EntryValueIterator(Iterator iterator) {
        super(iterator);
    }

    @Override
    public final Object transform(Object entry) {
        // An element that is not a Map.Entry makes this cast throw ClassCastException.
        return ((Map.Entry)entry).getValue();
    }
}
