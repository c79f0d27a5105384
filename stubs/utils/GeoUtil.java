// Stand-in for CameraX's UseCase helpers under the name the code calls: tells a video-capture use
// case from the others.
package utils;

import camera.video.VideoStreamSession;
import usecases.PresenceHolder;

public final class GeoUtil {
    private GeoUtil() {
    }

    public static boolean isVideoCapture(PresenceHolder useCase) {
        return useCase instanceof VideoStreamSession;
    }
}
