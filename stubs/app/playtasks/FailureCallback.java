// Stand-in for Play services' OnSuccessListener (one result handed over) under the name the code calls.
package app.playtasks;

public interface FailureCallback {
    void onResult(Object result);
}
