// Stand-in for CameraX's AudioSpec under the name the code calls: the range the audio encoder's
// settings must fall in.
package camera.video;

import android.util.Range;

public class AudioConfig {
    public final Range<Integer> range;

    public AudioConfig(Range<Integer> range) {
        this.range = range;
    }
}
