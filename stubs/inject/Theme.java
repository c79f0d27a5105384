// Stand-in for Firebase components' ComponentFactory (as ML Kit registers its parts) under the name
// the code calls.
package inject;

public interface Theme {
    Object create(ComponentContainer container);
}
