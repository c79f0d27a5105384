// Stand-in for CameraX's ConstantObservable under the name the code calls: an observable whose value
// is fixed when it is made; `source` holds that value.
package app.tasks;

public final class CellListFactory {
    public final CardOptions source;

    public CellListFactory(Object value) {
        this.source = CardOptions.fromValue(value);
    }
}
