package app.bridge;

import java.util.function.Consumer;

/**
 * Receives the JSON reply for one request of the web page's bridge. onResult and deliver are the same
 * step under the two names the callers use, and a reply can be handed on wherever a string consumer is
 * taken.
 */
@FunctionalInterface
public interface ResultCallback extends Consumer<String> {
    void onResult(String json);

    default void deliver(String json) {
        onResult(json);
    }

    @Override
    default void accept(String json) {
        onResult(json);
    }
}
