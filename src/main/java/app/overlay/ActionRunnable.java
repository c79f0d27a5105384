/*
 * A Runnable whose action is chosen by the kind passed at construction. Kind 1 calls
 * DeferredInit.run() and kind 2 does nothing. Kind 0 and every other kind only read a static field
 * and return.
 */
package app.overlay;

import br.com.obrevex.copilot.AreasMapActivity;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class ActionRunnable implements Runnable {
    public final int kind;

    public ActionRunnable(int kind) {
        this.kind = kind;
    }

    private final void doNothing() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                boolean z = AreasMapActivity.foregroundActive;
                return;
            case 1:
                DeferredInit.run();
                return;
            case 2:
                break;
            default:
                int receiverState = AlarmManagerSchedulerBroadcastReceiver.a;
                break;
        }
    }
}
