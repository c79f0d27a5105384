// Stand-in for Firebase components' ComponentFactory (as ML Kit's common registrar uses it) under
// the name the code calls.
package app.components;

public interface ComponentFactory {
    Object createComponent(ComponentLookup container);
}
