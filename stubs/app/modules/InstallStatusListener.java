// Stand-in for Play services' OnFailureListener (as ML Kit's optional-module install request uses
// it) under the name the code calls.
package app.modules;

public interface InstallStatusListener {
    void onFailure(Exception e);
}
