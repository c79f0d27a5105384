// Stand-in for CameraX's ArrayRingBuffer under the name the code calls: keeps the newest items up to
// its capacity and closes the ones it drops.
package app.buffers;

import java.util.ArrayDeque;

public class RingBuffer {
    private final int capacity;
    private final ArrayDeque<Object> items = new ArrayDeque<>();

    public RingBuffer(int capacity) {
        if (capacity < 1) {
            throw new IllegalArgumentException("capacity must be positive");
        }
        this.capacity = capacity;
    }

    /** Adds the item; when full, the oldest item is dropped and closed. */
    public void enqueue(Object item) {
        Object dropped = null;
        synchronized (this) {
            if (items.size() >= capacity) {
                dropped = items.pollFirst();
            }
            items.addLast(item);
        }
        if (dropped instanceof AutoCloseable) {
            try {
                ((AutoCloseable) dropped).close();
            } catch (Exception e) {
                // A failing close leaves nothing else to undo.
            }
        }
    }
}
