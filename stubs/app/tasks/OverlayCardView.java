// Stand-in for CameraX's Observable.Observer under the name the code calls: hears each new value or
// the error of an observable.
package app.tasks;

public interface OverlayCardView {
    void onNewValue(Object value);

    void onError(Throwable error);
}
