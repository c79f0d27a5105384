// Stand-in for Gson's EnumSet constructor under the name the code calls: construct() gives an empty
// EnumSet of the type's element enum.
package enumset;

import creators.ObjectCreator;
import creators.TypeUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

public final class EnumSetCreator implements ObjectCreator {
    public final int kind;
    public final Type type;

    public EnumSetCreator(int kind, Type type) {
        this.kind = kind;
        this.type = type;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object construct() {
        if (this.type instanceof ParameterizedType) {
            Type element = ((ParameterizedType) this.type).getActualTypeArguments()[0];
            Class<?> elementClass = TypeUtil.getRawType(element);
            if (elementClass.isEnum()) {
                return EnumSet.noneOf((Class) elementClass);
            }
        }
        throw new IllegalStateException("Invalid EnumSet type: " + this.type);
    }
}
