// Stand-in for a Runnable the shrinker merged under this name (an int kind and a switch). Kind 6 is the end of
// the tone preview: it stops the owner's preview as completed.
package b0;

import java.lang.reflect.Method;

public final class r_2 implements Runnable {
    public final int kind;
    public final Object owner;

    public r_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (kind != 6) {
            return;
        }
        // The owner is the app's tone-preview worker (outside the stubs); its stopTone(message, completed)
        // releases the generator and tells the listener the preview ended.
        try {
            Method stopTone = owner.getClass().getMethod("stopTone", String.class, boolean.class);
            stopTone.invoke(owner, null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Tone preview owner cannot be stopped", e);
        }
    }
}
