// Stand-in for ML Kit's shaded Guava ImmutableList under the renamed name the code calls: a fixed list
// whose size is the field S; changes throw UnsupportedOperationException.
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

import java.util.AbstractList;
import java.util.List;

public class t3_2 extends AbstractList {
    public final int S;
    private final Object[] items;

    public t3_2(List items) {
        this.items = items.toArray();
        this.S = this.items.length;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= S) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + S);
        }
        return items[index];
    }

    @Override
    public int size() {
        return S;
    }
}
