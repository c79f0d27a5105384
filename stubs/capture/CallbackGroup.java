// Stand-in for a CameraX group of repeating capture members under the name the code calls;
// `members` holds the members whose callbacks hear completed captures.
package capture;

import java.util.HashSet;

public final class CallbackGroup {
    @SuppressWarnings("rawtypes")
    public final HashSet members = new HashSet();
}
