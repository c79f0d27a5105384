// Stand-in for androidx.core's NotificationCompat.DecoratedCustomViewStyle under the shortened name
// the code calls.
package i0;

public final class g_2 {
    public g_2() {
    }
}
