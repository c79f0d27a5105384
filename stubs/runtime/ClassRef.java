// Stand-in for kotlin's ClassReference under the name the code calls: the Java class, and the arity of
// each kotlin function class.
package runtime;

public class ClassRef {
    public static final java.util.Map<Class<?>, Integer> functionArities = new java.util.HashMap<>();

    static {
        functionArities.put(functions.NoArgFunction.class, 0);
        functionArities.put(functions.OneArgFunction.class, 1);
        functionArities.put(functions.TwoArgFunction.class, 2);
    }

    public final Class<?> jClass;

    public ClassRef(Class<?> jClass) {
        this.jClass = jClass;
    }
}
