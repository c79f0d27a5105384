// Stand-in for Play services' OnCompleteListener under the name the code calls.
package app.playtasks;

public interface CompleteListener {
    void onComplete(PendingTask task);
}
