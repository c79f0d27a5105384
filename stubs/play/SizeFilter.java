// Stand-in for CameraX's output size filter (the camera quirk workaround) under the name the code calls.
package play;

public interface SizeFilter {
    android.util.Size[] filter(android.util.Size[] sizes, int format);
}
