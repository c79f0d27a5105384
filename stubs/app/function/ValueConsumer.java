// Stand-in for androidx.core's Consumer (as CameraX's surface callbacks use it) under the name the code calls.
package app.function;

public interface ValueConsumer {
    void accept(Object value);
}
