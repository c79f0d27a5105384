// Stand-in for CameraX's CameraXExecutors.mainThreadExecutor under the name the code calls.
package util;

public class MainExecutors {
    private static final android.os.Handler HANDLER = new android.os.Handler(android.os.Looper.getMainLooper());

    private MainExecutors() {
    }

    public static java.util.concurrent.Executor main() {
        return command -> {
            if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                command.run();
            } else {
                HANDLER.post(command);
            }
        };
    }
}
