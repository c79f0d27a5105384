// Stand-in for CameraX's Camera2ImplConfig.createCaptureRequestOption under the name the code
// calls: one config option per camera2 CaptureRequest key, the same option each time.
package interop;

import android.hardware.camera2.CaptureRequest;

import java.util.HashMap;

import app.tasks.OptionKey;

public final class CaptureRequestKeys {
    public static final String PREFIX = "camera2.captureRequest.option.";
    private static final HashMap options = new HashMap();

    private CaptureRequestKeys() {
    }

    public static OptionKey optionFor(CaptureRequest.Key key) {
        synchronized (options) {
            OptionKey option = (OptionKey) options.get(key.getName());
            if (option == null) {
                option = new OptionKey(PREFIX + key.getName(), Object.class, key);
                options.put(key.getName(), option);
            }
            return option;
        }
    }
}
