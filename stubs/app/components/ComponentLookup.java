// Stand-in for Firebase components' ComponentContainer (as ML Kit's common registrar reads it) under
// the name the code calls: a registered dependency by its class.
package app.components;

public interface ComponentLookup {
    Object get(Class type);
}
