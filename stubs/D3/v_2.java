// Stand-in for JTS's MultiLineString under the name the code calls; hands on to an
// org.locationtech.jts.geom.MultiLineString built from the lines in T.
package D3;

import org.locationtech.jts.geom.LineString;

public class v_2 extends j_2 {
    public v_2(s_2[] lines) {
        super(lines == null ? new s_2[0] : lines, FACTORY.createMultiLineString(jtsLines(lines)));
    }

    private static LineString[] jtsLines(s_2[] lines) {
        LineString[] out = new LineString[lines == null ? 0 : lines.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = lines[i].jts();
        }
        return out;
    }
}
