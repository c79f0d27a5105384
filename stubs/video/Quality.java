// Stand-in for CameraX's Quality.ConstantQuality under the name the code calls: a quality value and its
// typical sizes.
package video;

public class Quality {
    public static final Quality SD = new Quality(1, java.util.Arrays.asList(new android.util.Size(720, 480), new android.util.Size(640, 480)));
    public static final Quality HD = new Quality(4, java.util.Collections.singletonList(new android.util.Size(1280, 720)));
    public static final Quality FHD = new Quality(5, java.util.Collections.singletonList(new android.util.Size(1920, 1080)));
    public static final Quality UHD = new Quality(8, java.util.Collections.singletonList(new android.util.Size(3840, 2160)));

    public final int value;
    public final java.util.List<android.util.Size> sizes;

    public Quality(int value, java.util.List<android.util.Size> sizes) {
        this.value = value;
        this.sizes = sizes;
    }

    @Override
    public String toString() {
        return "ConstantQuality{value=" + value + "}";
    }
}
