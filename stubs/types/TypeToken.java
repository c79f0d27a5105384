// Stand-in for Gson's TypeToken under the name the code calls: a type and its raw class.
package types;

import creators.TypeUtil;

import java.lang.reflect.Type;

public final class TypeToken {
    public final Type type;
    public final Class<?> rawType;

    public TypeToken(Type type) {
        this.type = TypeUtil.canonicalize(type);
        this.rawType = TypeUtil.getRawType(this.type);
    }

    public static TypeToken get(Type type) {
        return new TypeToken(type);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TypeToken && this.type.equals(((TypeToken) other).type);
    }

    @Override
    public int hashCode() {
        return this.type.hashCode();
    }

    @Override
    public String toString() {
        return this.type.getTypeName();
    }
}
