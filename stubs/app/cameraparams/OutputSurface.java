// Stand-in for CameraX's SessionConfigurationCompat under the name the code calls: the outputs,
// session type, executor and state callback of a capture session; turns into the Android API's
// SessionConfiguration.
package app.cameraparams;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public final class OutputSurface {
    public final int sessionType;
    public final List<OutputConfiguration> outputs;
    public final Executor executor;
    public final CameraCaptureSession.StateCallback stateCallback;

    public OutputSurface(int sessionType, List<OutputConfiguration> outputs, Executor executor, CameraCaptureSession.StateCallback stateCallback) {
        this.sessionType = sessionType;
        this.outputs = Collections.unmodifiableList(new ArrayList<>(outputs));
        this.executor = executor;
        this.stateCallback = stateCallback;
    }

    public SessionConfiguration toSessionConfiguration() {
        return new SessionConfiguration(sessionType, outputs, executor, stateCallback);
    }
}
