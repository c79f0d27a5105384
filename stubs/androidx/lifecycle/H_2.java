// Stand-in for androidx.lifecycle's ProcessLifecycleOwner under the name the code calls: the
// counts of started (P) and resumed (Q) activities, whether pause (R) and stop (S) were sent, and
// the process's LifecycleRegistry (U).
package androidx.lifecycle;

public class H_2 implements LifecycleOwner {
    public int P;
    public int Q;
    public boolean R = true;
    public boolean S = true;
    public final u_2 U;

    public H_2() {
        this.U = new u_2(this);
    }

    @Override
    public Lifecycle getLifecycle() {
        return U;
    }
}
