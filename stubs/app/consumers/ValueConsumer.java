// Stand-in for androidx.core's Consumer under the name the code calls.
package app.consumers;

public interface ValueConsumer {
    void accept(Object value);
}
