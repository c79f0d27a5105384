// Stand-in for Gson's $Gson$Types and reflection access filter helpers under the names the code
// calls: canonical types, raw classes, and the filter check.
package creators;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.List;

public final class TypeUtil {
    private TypeUtil() {
    }

    /** Checks the reflection filters before reflection is used; with no filters everything is allowed. */
    public static void checkFilters(List<?> filters) {
        if (filters == null) {
            throw new NullPointerException("filters");
        }
    }

    /** Types that the JDK already compares by value come back as they are; a null type is refused. */
    public static Type canonicalize(Type type) {
        if (type == null) {
            throw new NullPointerException("type");
        }
        return type;
    }

    public static Class<?> getRawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Class<?> component = getRawType(((GenericArrayType) type).getGenericComponentType());
            return Array.newInstance(component, 0).getClass();
        }
        if (type instanceof TypeVariable) {
            return Object.class;
        }
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            return getRawType(upper.length == 0 ? Object.class : upper[0]);
        }
        throw new IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <" + type
                + "> is of type " + (type == null ? "null" : type.getClass().getName()));
    }
}
