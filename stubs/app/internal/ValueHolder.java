// Stand-in for Kotlin's Ref.ObjectRef (the box a lambda captures a mutable local in) under the name
// the code calls: one value, read and written in place.
package app.internal;

public final class ValueHolder {
    public Object value;

    public ValueHolder() {
    }

    public ValueHolder(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
