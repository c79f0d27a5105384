// Stand-in for the androidx Supplier the CameraX encoder-config resolvers implement, under the name
// the code calls: get() makes the value.
package app.provider;

public interface ValueProvider {
    Object get();
}
