// Stand-in for androidx lifecycle's ViewModelStore under the name the code calls: a holds the models by key.
package androidx.lifecycle;

public class X_2 {
    public final java.util.LinkedHashMap<String, U_2> a = new java.util.LinkedHashMap<>();

    public void clear() {
        for (U_2 model : a.values()) {
            model.a();
        }
        a.clear();
    }
}
