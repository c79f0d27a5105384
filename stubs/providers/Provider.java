// Stand-in for Firebase components' Provider (javax.inject-style) under the name the code calls.
package providers;

public interface Provider {
    Object get();
}
