// Stand-in for Guava's TransformedListIterator (the one a transforming sequential list hands out)
// under the name the code calls: walks the source list's iterator and maps each element through
// the owning list's function (its public `extra` field, an ElementFunction); set/add unsupported.
package app.collect;

import java.util.List;
import java.util.ListIterator;

public final class ViewListIterator implements ListIterator {
    public final List owner;
    public final ListIterator backing;
    public final int kind;

    public ViewListIterator(List owner, ListIterator backing, int kind) {
        this.owner = owner;
        this.backing = backing;
        this.kind = kind;
    }

    private Object transform(Object from) {
        return ((ElementFunction) ((ViewSequentialList) owner).extra).apply(from);
    }

    @Override
    public boolean hasNext() {
        return backing.hasNext();
    }

    @Override
    public Object next() {
        return transform(backing.next());
    }

    @Override
    public boolean hasPrevious() {
        return backing.hasPrevious();
    }

    @Override
    public Object previous() {
        return transform(backing.previous());
    }

    @Override
    public int nextIndex() {
        return backing.nextIndex();
    }

    @Override
    public int previousIndex() {
        return backing.previousIndex();
    }

    @Override
    public void remove() {
        backing.remove();
    }

    @Override
    public void set(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Object element) {
        throw new UnsupportedOperationException();
    }
}
