// Stand-in for javax.inject.Provider under the name the code calls.
package provider;

public interface Provider<T> {
    T get();
}
