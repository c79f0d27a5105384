// Stand-in for androidx.core.util.Consumer under the name the code calls.
package app.function;

public interface Consumer {
    void accept(Object value);
}
