// Stand-in for CameraX's DualSurfaceProcessorNode.In under the name the code calls: the primary (a) and
// secondary (b) input edges and the output configs (c).
package L;

import java.util.List;

public class b {
    public final K.o_2 a;
    public final K.o_2 b;
    public final List c;

    public b(K.o_2 primary, K.o_2 secondary, List outConfigs) {
        this.a = primary;
        this.b = secondary;
        this.c = outConfigs;
    }
}
