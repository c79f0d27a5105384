// Stand-in for androidx lifecycle's ViewModel under the name the code calls: a() clears it.
package androidx.lifecycle;

public class U_2 {
    public boolean cleared;

    public void a() {
        cleared = true;
        onCleared();
    }

    protected void onCleared() {
    }
}
