// Stand-in for CameraX's SurfaceProcessorNode.Out under the name the code calls: output config to output edge.
package K;

import java.util.HashMap;

public class s_2 extends HashMap {
}
