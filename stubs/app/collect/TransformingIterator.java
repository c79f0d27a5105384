// Stand-in for Guava's TransformedIterator under the name the code calls: walks a backing
// iterator and hands out transform(element) for each element.
package app.collect;

import java.util.Iterator;

public abstract class TransformingIterator implements Iterator {
    public final Iterator backing;

    public TransformingIterator(Iterator backing) {
        if (backing == null) {
            throw new NullPointerException();
        }
        this.backing = backing;
    }

    public abstract Object transform(Object from);

    @Override
    public final boolean hasNext() {
        return backing.hasNext();
    }

    @Override
    public final Object next() {
        return transform(backing.next());
    }

    @Override
    public final void remove() {
        backing.remove();
    }
}
