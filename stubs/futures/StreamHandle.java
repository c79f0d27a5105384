// Stand-in for Guava's ListenableFuture under the name the code calls (the same contract as
// future.StreamHandle, seen under a second name).
package futures;

public interface StreamHandle extends future.StreamHandle {
}
