// Stand-in for a renamed ML Kit value whose field P is the name the code keys it by.
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public class d4_2 {
    public final String P;

    public d4_2(String P) {
        this.P = P;
    }
}
