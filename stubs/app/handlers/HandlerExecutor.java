// Stand-in for a CameraX executor on a Handler that keeps the camera config it was given, under the
// name the code calls.
package app.handlers;

import android.os.Handler;
import android.os.Looper;

import app.camera3.CameraConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public class HandlerExecutor implements Executor {
    public final Handler handler;
    public CameraConfig config;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    public HandlerExecutor() {
        this(new Handler(Looper.getMainLooper()));
    }

    @Override
    public void execute(Runnable command) {
        if (!handler.post(command)) {
            throw new RejectedExecutionException(handler + " is shutting down");
        }
    }
}
