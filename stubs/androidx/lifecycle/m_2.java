// Stand-in for androidx.lifecycle's Lifecycle.Event under the name the code calls; hands on to
// Lifecycle.Event from lifecycle-common.
package androidx.lifecycle;

public final class m_2 {
    public static final Lifecycle.Event ON_PAUSE = Lifecycle.Event.ON_PAUSE;
    public static final Lifecycle.Event ON_STOP = Lifecycle.Event.ON_STOP;

    private m_2() {
    }
}
