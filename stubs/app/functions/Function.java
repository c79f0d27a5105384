// Stand-in for androidx.arch.core's Function (and datatransport's cursor function) under the name the
// code calls.
package app.functions;

public interface Function {
    Object map(Object input);
}
