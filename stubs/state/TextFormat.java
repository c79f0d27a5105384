// Stand-in for the switch map of CameraX's AudioSource state enum under the name the code calls:
// STARTED gives 1, RELEASED gives 2, CONFIGURED (and anything else) 0.
package state;

public final class TextFormat {
    public static final int CONFIGURED = 1;
    public static final int STARTED = 2;
    public static final int RELEASED = 3;

    private TextFormat() {
    }

    public static int indexOf(int state) {
        switch (state) {
            case STARTED:
                return 1;
            case RELEASED:
                return 2;
            default:
                return 0;
        }
    }
}
