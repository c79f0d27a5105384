// Stand-in for CameraX's Out map (output configs to their edges) under the name the code calls: a
// HashMap whose values are ImageCaptures.
package app.tasks2;

import java.util.HashMap;

public final class OutputMap extends HashMap<Object, ImageCapture> {
}
