// Stand-in for androidx.core's Consumer under the name the code calls: accept() takes one value.
package util;

public interface ValueConsumer {
    void accept(Object value);
}
