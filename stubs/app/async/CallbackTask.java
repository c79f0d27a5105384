// Stand-in for Play services' completion-listener wrapper under the name the code calls: hands the finished
// task to an OnCompleteListener (g2.c_2) on its executor.
package app.async;

import java.util.concurrent.Executor;

import tasks.DrainEvent;

public class CallbackTask implements tasks.CallbackTask {
    public final Executor executor;
    public final g2.c_2 listener;

    public CallbackTask(Executor executor, g2.c_2 listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void dispatch(DrainEvent task) {
        executor.execute(() -> listener.b(task));
    }
}
