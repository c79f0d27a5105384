// Stand-in for androidx lifecycle's ViewModelProvider.Factory under the name the code calls: a(Class),
// b(Class, extras) and c(kotlin class, extras), each richer one handing on to the plainer one.
package androidx.lifecycle;

public interface V_2 {
    default U_2 a(Class<?> modelClass) {
        try {
            return (U_2) modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }

    default U_2 b(Class<?> modelClass, extras.Extras extras) {
        return a(modelClass);
    }

    default U_2 c(runtime.ClassRef modelClass, extras.Extras extras) {
        return b(modelClass.jClass, extras);
    }
}
