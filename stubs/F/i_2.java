// Stand-in for CameraX's Futures under the name the code calls; hands on to java.util.concurrent.CompletableFuture.
package F;

import android.view.Surface;

import app.tasks.Callback;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

public final class i_2 {
    private i_2() {
    }

    /** transformAsync: the future of the function applied to the input's value, run on the executor. */
    public static CompletableFuture j(CompletableFuture<Surface> input, K.m_2 function, Executor executor) {
        return input.thenComposeAsync(function::apply, executor);
    }

    /** addCallback: the callback hears the future's value or failure on the executor. */
    public static void a(CompletableFuture future, Callback callback, Executor executor) {
        ((CompletableFuture<Object>) future).whenCompleteAsync((Object value, Throwable error) -> {
            if (error == null) {
                callback.onSuccess(value);
            } else {
                Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
                callback.onFailure(cause);
            }
        }, executor);
    }
}
