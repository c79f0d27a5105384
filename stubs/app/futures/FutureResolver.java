// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Resolver under the name the code calls.
package app.futures;

import app.pending.PendingFuture;

public interface FutureResolver {
    /** Hooks the completer up to the work; the returned text labels the future. */
    Object attachCompleter(Completer completer) throws Exception;

    /** Makes a future and hands its completer to the resolver. */
    static PendingFuture getFuture(FutureResolver resolver) {
        Completer completer = new Completer();
        try {
            resolver.attachCompleter(completer);
        } catch (Exception e) {
            completer.setException(e);
        }
        return completer.future;
    }
}
