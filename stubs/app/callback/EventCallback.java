// Stand-in for CameraX's RingBuffer.OnRemoveCallback under the name the code calls: the ring
// buffer of images hands it each element it drops (the pool closes what it evicts).
package app.callback;

public interface EventCallback {
    void onRemove(Object element);
}
