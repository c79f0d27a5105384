// Stand-in for androidx.activity's ContextAwareHelper-like holder under the name the code calls: a
// runnable waiting to run once.
package activity;

public class ContextHolder {
    public Runnable pendingRunnable;
}
