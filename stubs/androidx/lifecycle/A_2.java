// Stand-in for androidx.lifecycle's MediatorLiveData.Source under the name the code calls: one
// source LiveData (a) with the observer (b) told of each of its values not yet seen.
package androidx.lifecycle;

public final class A_2 implements C_2 {
    public final LiveData a;
    public final C_2 b;
    public int c = -1;

    public A_2(LiveData source, C_2 observer) {
        this.a = source;
        this.b = observer;
    }

    @Override
    public void onChanged(Object value) {
        if (c != a.getVersion()) {
            c = a.getVersion();
            b.onChanged(value);
        }
    }
}
