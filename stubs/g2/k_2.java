// Stand-in for Play services' Task under the renamed name the code calls: h() isSuccessful, e() getException,
// f() getResult, d(executor, continuation) continueWith. tasks.DrainEvent, lower in the class line, does the work.
package g2;

import java.util.concurrent.Executor;

public abstract class k_2 {
    public abstract boolean h();

    public abstract Exception e();

    public abstract Object f();

    public abstract k_2 d(Executor executor, a_2 continuation);
}
