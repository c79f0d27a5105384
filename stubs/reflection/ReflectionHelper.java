// Stand-in for Gson's ReflectionHelper under the name the code calls: the access filter in force and
// constructor descriptions for error messages.
package reflection;

import app.collect.AccessFilter;

import java.lang.reflect.Constructor;

public final class ReflectionHelper {
    /** No filter is set: reflection is allowed everywhere. */
    public static AccessFilter accessFilter;

    private ReflectionHelper() {
    }

    /** For example "java.util.ArrayList(int)". */
    public static String describeConstructor(Constructor<?> constructor) {
        StringBuilder text = new StringBuilder(constructor.getDeclaringClass().getName()).append('(');
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(types[i].getSimpleName());
        }
        return text.append(')').toString();
    }
}
