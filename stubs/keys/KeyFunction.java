// Stand-in for ML Kit's key-of-an-element function under the name the code calls.
package keys;

public interface KeyFunction {
    String keyOf(Object element);
}
