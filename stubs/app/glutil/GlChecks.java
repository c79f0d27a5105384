// Stand-in for CameraX's GL checks (Preconditions on the GL state) under the name the code calls.
package app.glutil;

import java.util.concurrent.atomic.AtomicBoolean;

public final class GlChecks {
    private GlChecks() {
    }

    public static void checkFlag(AtomicBoolean flag, boolean expected) {
        if (flag.get() != expected) {
            throw new IllegalStateException(expected ? "OpenGlRenderer is not initialized" : "OpenGlRenderer is already initialized");
        }
    }

    public static void checkThread(Thread expected) {
        if (Thread.currentThread() != expected) {
            throw new IllegalStateException("Method call must be made on the GL thread " + expected);
        }
    }
}
