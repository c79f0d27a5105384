// Stand-in for Kotlin's Ref.ObjectRef under the name the code calls: one mutable value.
package app.common;

public final class Holder {
    public Object value;
}
