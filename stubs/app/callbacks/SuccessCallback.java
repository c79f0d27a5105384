// Stand-in for Play services' OnFailureListener under the name the code calls: told the
// exception a task failed with.
package app.callbacks;

public interface SuccessCallback {
    void onFailure(Exception e);
}
