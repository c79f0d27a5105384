// Stand-in for Play Billing's shaded Guava ImmutableList: a fixed list that refuses changes. k copies a
// list into one (nulls are refused); Q is the shared iterator of the empty list.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public abstract class s_2 extends AbstractList<Object> implements RandomAccess {
    public static final p_2 Q = new p_2(Collections.emptyList(), 0);

    public static s_2 k(List<?> items) {
        if (items instanceof s_2) {
            return (s_2) items;
        }
        Object[] copy = items.toArray();
        for (int i = 0; i < copy.length; i++) {
            if (copy[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
        return copy.length == 0 ? w_2.T : new w_2(copy);
    }
}
