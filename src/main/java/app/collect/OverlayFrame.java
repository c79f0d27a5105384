package app.collect;

/**
 * The pending alert frame. The service holds one as the holder: each offer render bumps its
 * sequence under its lock and sets a new frame (that sequence and the offer's key) as current; a
 * frame is still wanted while it is the holder's current one.
 */
public final class OverlayFrame {
    public long sequence;
    public Object key;
    public OverlayFrame current;

    public OverlayFrame() {
    }

    public OverlayFrame(long sequence, Object key) {
        this.sequence = sequence;
        this.key = key;
    }

    public final synchronized boolean isCurrent(OverlayFrame frame) {
        return frame != null && this.current == frame;
    }

    public final boolean matches(OverlayFrame frame) {
        return frame != null && this.current == frame;
    }
}
