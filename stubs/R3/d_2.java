// Stand-in for JTS's NodedSegmentString under the name the code calls; extends org.locationtech.jts.noding.NodedSegmentString.
package R3;

import D3.a_2;
import org.locationtech.jts.noding.NodedSegmentString;

public class d_2 extends NodedSegmentString {
    public d_2(a_2[] pts, Object data) {
        super(pts, data);
    }
}
