// Stand-in for CameraX's ImageInfo under the name the code calls: what is known of one image.
package app.camera3;

public interface Snapshot {
    /** The image's timestamp, in nanoseconds. */
    long getTimestamp();
}
