// Stand-in for the vision pipeline's run-control interface under the name the code calls: start,
// stop and wait for a native pipeline by its handle.
package cameraimpl;

public interface ArrowAnimationListener {
    void start(long pipeline);

    boolean stop(long pipeline);

    void waitUntilIdle(long pipeline);
}
