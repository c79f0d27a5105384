// Stand-in for kotlin's JvmClassMappingKt under the name the code calls.
package util;

public class ClassMapping {
    private ClassMapping() {
    }

    public static Class<?> javaClassOf(runtime.ClassRef ref) {
        return ref.jClass;
    }

    /** The boxed type of a primitive class, the class itself otherwise. */
    public static Class<?> javaObjectTypeOf(runtime.ClassRef ref) {
        Class<?> c = ref.jClass;
        if (!c.isPrimitive()) {
            return c;
        }
        return java.lang.invoke.MethodType.methodType(c).wrap().returnType();
    }
}
