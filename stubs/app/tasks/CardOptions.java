// Stand-in for CameraX's LiveDataObservable.Result under the name the code calls: an observed value
// or the error that replaced it.
package app.tasks;

public final class CardOptions {
    public final Object value;
    public final Throwable error;

    public CardOptions(Object value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    public static CardOptions fromValue(Object value) {
        return new CardOptions(value, null);
    }

    @Override
    public String toString() {
        return "[Result: <" + (this.error == null ? "Value: " + this.value : "Error: " + this.error) + ">]";
    }
}
