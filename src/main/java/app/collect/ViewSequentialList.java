/*
 * Presents a sequential-access list view over a backing list, and chooses between two backends
 * according to the kind set by the constructor. Kind 0 wraps a plain List together with an
 * ElementFunction, and kind 1 wraps a t3_2 list together with a j3_2 value. Iteration wraps the
 * backing list's own list iterator. Size and emptiness are read from the backing list on each
 * call, so the view follows later changes to it.
 */
package app.collect;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;

public final class ViewSequentialList extends AbstractSequentialList implements Serializable {
    /**
     * Set to 0 by the plain-list constructor and to 1 by the t3_2 constructor. Every method
     * switches on it and treats any nonzero value as the second backend.
     */
    public final int kind;
    public final List source;
    /**
     * Never read in this class. The iterator wrappers receive this view, and this field is public,
     * so they can reach it.
     */
    public final Object extra;

    public ViewSequentialList(List source, ElementFunction extra) {
        super();
        this.kind = 0;
        // Calling getClass on a null source throws NullPointerException, so a null backing list is
        // rejected before it is stored.
        source.getClass();
        this.source = source;
        this.extra = extra;
    }

    public ViewSequentialList(com.google.android.gms.internal.mlkit_vision_text_bundled_common.t3_2 source, com.google.android.gms.internal.mlkit_vision_text_bundled_common.j3_2 extra) {
        super();
        this.kind = 1;
        source.getClass();
        this.source = source;
        this.extra = extra;
    }

    @Override
    public final boolean isEmpty() {
        // Both kinds ask the backing list directly.
        switch(this.kind) {
            case 0: {
                return this.source.isEmpty();
            }
            default: {
                return this.source.isEmpty();
            }
        }
    }

    @Override
    public final ListIterator listIterator(int index) {
        switch(this.kind) {
            case 0: {
                // Wraps the backing iterator positioned at index. AbstractSequentialList builds
                // get, set, add and remove on top of this iterator, so those operations pass
                // through the wrapper.
                return new ViewListIterator(this, this.source.listIterator(index), 1);
            }
            default: {
                return new com.google.android.gms.internal.mlkit_vision_text_bundled_common.s3_2(this, ((com.google.android.gms.internal.mlkit_vision_text_bundled_common.t3_2)this.source).listIterator(index), 1);
            }
        }
    }

    @Override
    public final void removeRange(int start, int toIndex) {
        switch(this.kind) {
            case 0: {
                // Clearing the backing subList removes from start inclusive up to toIndex
                // exclusive. For example, removeRange(1, 3) on five elements removes the second
                // and third.
                this.source.subList(start, toIndex).clear();
                return;
            }
            default: {
                ((com.google.android.gms.internal.mlkit_vision_text_bundled_common.t3_2)this.source).subList(start, toIndex).clear();
                throw null;
            }
        }
    }

    @Override
    public final int size() {
        switch(this.kind) {
            case 0: {
                return this.source.size();
            }
            default: {
                // Kind 1 takes its size from the backing list's S field instead of calling size().
                return ((com.google.android.gms.internal.mlkit_vision_text_bundled_common.t3_2)this.source).S;
            }
        }
    }
}
