// Stand-in for kotlin's Reflection under the name the code calls.
package runtime;

public class Reflection {
    private Reflection() {
    }

    public static ClassRef kotlinClassOf(Class<?> jClass) {
        return new ClassRef(jClass);
    }
}
