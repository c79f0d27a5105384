// Stand-in for CameraX's Config.Option under the name the code calls: a typed config key made of an
// id string, the value's class and an optional token; keys with the same three parts are equal.
package app.tasks;

import java.util.Objects;

public final class OptionKey {
    public final String id;
    public final Class valueClass;
    public final Object token;

    public OptionKey(String id, Class valueClass, Object token) {
        if (id == null) {
            throw new NullPointerException("Null id");
        }
        if (valueClass == null) {
            throw new NullPointerException("Null valueClass");
        }
        this.id = id;
        this.valueClass = valueClass;
        this.token = token;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof OptionKey)) {
            return false;
        }
        OptionKey o = (OptionKey) other;
        return id.equals(o.id) && valueClass.equals(o.valueClass) && Objects.equals(token, o.token);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, valueClass, token);
    }

    @Override
    public String toString() {
        return "Option{id=" + id + ", valueClass=" + valueClass + ", token=" + token + "}";
    }
}
