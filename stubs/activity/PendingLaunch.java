// Stand-in for an androidx.activity launch waiting to be run, under the name the code calls.
package activity;

public abstract class PendingLaunch {
    /** Does the waiting launch. */
    protected abstract void launch();

    public static void execute(PendingLaunch pending) {
        pending.launch();
    }
}
