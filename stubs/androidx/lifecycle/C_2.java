// Stand-in for androidx.lifecycle's Observer under the name the code calls: told each new value
// of the LiveData it observes.
package androidx.lifecycle;

public interface C_2 {
    void onChanged(Object value);
}
