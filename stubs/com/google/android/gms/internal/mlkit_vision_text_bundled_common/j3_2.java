// Stand-in for ML Kit's shaded Guava Function (one value to another) under the renamed name the code calls.
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public interface j3_2 {
    Object i(Object obj);
}
