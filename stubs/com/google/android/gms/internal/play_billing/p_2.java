// Stand-in for Play Billing's shaded Guava UnmodifiableListIterator: walks a list from a start index
// and refuses to change it.
package com.google.android.gms.internal.play_billing;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class p_2 implements ListIterator<Object> {
    private final List<?> list;
    private int position;

    public p_2(List<?> list, int start) {
        if (start < 0 || start > list.size()) {
            throw new IndexOutOfBoundsException("index " + start + " of size " + list.size());
        }
        this.list = list;
        this.position = start;
    }

    @Override
    public boolean hasNext() {
        return position < list.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(position++);
    }

    @Override
    public boolean hasPrevious() {
        return position > 0;
    }

    @Override
    public Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return list.get(--position);
    }

    @Override
    public int nextIndex() {
        return position;
    }

    @Override
    public int previousIndex() {
        return position - 1;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Object o) {
        throw new UnsupportedOperationException();
    }
}
