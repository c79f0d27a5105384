// Stand-in for Gson's no-args constructor creator under the name the code calls: construct() calls
// the constructor it was made with.
package constructors;

import creators.ObjectCreator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ConstructorCreator implements ObjectCreator {
    public final int kind;
    public final Constructor<?> constructor;

    public ConstructorCreator(int kind, Constructor<?> constructor) {
        this.kind = kind;
        this.constructor = constructor;
    }

    @Override
    public Object construct() {
        try {
            return this.constructor.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke constructor '" + this.constructor + "' with no args", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Failed to invoke constructor '" + this.constructor + "' with no args", e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Constructor is not accessible: " + this.constructor, e);
        }
    }
}
