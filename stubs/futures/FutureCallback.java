// Stand-in for Guava's FutureCallback as CameraX uses it, under the name the code calls.
package futures;

public interface FutureCallback {
    void onSuccess(Object result);

    void onFailure(Throwable t);
}
