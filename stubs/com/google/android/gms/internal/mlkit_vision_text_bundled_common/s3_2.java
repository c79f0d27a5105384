// Stand-in for ML Kit's shaded Guava transforming list iterator under the renamed name the code calls:
// walks the backing iterator and hands each value through the owner view's function (a j3_2, its
// `extra`). Writing through it is not supported.
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

import java.util.ListIterator;

public class s3_2 implements ListIterator {
    public final Object owner;
    public final ListIterator backing;
    public final int kind;
    private final j3_2 function;

    public s3_2(Object owner, ListIterator backing, int kind) {
        this.owner = owner;
        this.backing = backing;
        this.kind = kind;
        this.function = (j3_2) ((app.collect.ViewSequentialList) owner).extra;
    }

    private Object transform(Object value) {
        return function == null ? value : function.i(value);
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
    public void set(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Object value) {
        throw new UnsupportedOperationException();
    }
}
