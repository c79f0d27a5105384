// Stand-in for androidx.core's ContextCompat under the name the code calls: the main thread's
// executor of a context.
package app.support;

import android.content.Context;

import java.util.concurrent.Executor;

public final class ReceiverRegistrar {
    private ReceiverRegistrar() {
    }

    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }
}
