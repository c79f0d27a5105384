// Stand-in for kotlin's SynchronizedObject / the lock object a lifecycle store takes, under the name the
// code calls.
package sync;

public class Monitor {
    public final int tag;

    public Monitor(int tag) {
        this.tag = tag;
    }
}
