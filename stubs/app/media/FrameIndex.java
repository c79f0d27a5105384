// Stand-in for the CameraX lookup of a frame by its timestamp under the name the code calls: frames
// kept by timestamp, the one at or before a time returned.
package app.media;

import java.util.Map;
import java.util.TreeMap;

public class FrameIndex {
    private final TreeMap<Long, Object> frames = new TreeMap<>();

    public synchronized void put(long timestamp, Object frame) {
        frames.put(timestamp, frame);
    }

    /** The latest frame at or before the timestamp, or null. */
    public synchronized Object frameAt(long timestamp) {
        Map.Entry<Long, Object> entry = frames.floorEntry(timestamp);
        return entry == null ? null : entry.getValue();
    }
}
