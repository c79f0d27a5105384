// Stand-in for Play services' GoogleApiClient connection callbacks under the name the code calls:
// handed to a client when it is built; the stand-in client never connects, so nothing is called
// on it.
package app.component;

public interface ConnectionListener {
}
