// Stand-in for CameraX's stream-use-case option holder under the name the code calls: the config
// key under which a stream spec carries its stream use case.
package app.capture;

import app.tasks.OptionKey;

public final class AreaEntry {
    public static final OptionKey DEFAULT_KEY = new OptionKey("camera2.streamSpec.streamUseCase", Long.TYPE, null);

    private AreaEntry() {
    }
}
