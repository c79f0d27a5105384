// Stand-in for Gson's ObjectConstructor (as the collection creators use it) under the name the code
// calls: makes a new empty collection. construct() is the same call under creators.ObjectCreator's
// name.
package app.reflect;

public interface ObjectCreator extends creators.ObjectCreator {
    Object createCollection();

    @Override
    default Object construct() {
        return createCollection();
    }
}
