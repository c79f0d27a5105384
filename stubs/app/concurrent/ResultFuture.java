// Stand-in for Guava's ListenableFuture under another name the code calls (the future of CameraX's
// ProcessCameraProvider.getInstance, read by DeferredAction): a SessionFuture.
package app.concurrent;

public interface ResultFuture<V> extends SessionFuture<V> {
}
