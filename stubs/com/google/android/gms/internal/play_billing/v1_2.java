// Stand-in for a Play Billing internal value type whose accessor b() a transform reads; the code only
// maps elements through b().
package com.google.android.gms.internal.play_billing;

public interface v1_2 {
    Object b();
}
