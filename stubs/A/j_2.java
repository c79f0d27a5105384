// Stand-in for a class the shrinker merged under this name: JTS's LineLimiter (P limit envelope, Q open section,
// R last outside point, S finished sections) and OkHttp's Request.Builder (P url, Q method, R headers, S tags, T body).
package A;

import D3.a_2;
import D3.c_2;
import D3.h_2;

public final class j_2 {
    public Object P;
    public Object Q;
    public Object R;
    public Object S;
    public Object T;

    public j_2() {
    }

    /** A line limiter for the given envelope. */
    public j_2(h_2 limitEnvelope) {
        this.P = limitEnvelope;
    }

    /**
     * Line limiter: adds a point to the open section, opening one when none is open. A pending outside
     * point is added first, so the section starts at the point where the line came in.
     */
    public void f(a_2 point) {
        if (point == null) {
            return;
        }
        if (this.Q == null) {
            this.Q = new c_2();
        }
        c_2 section = (c_2) this.Q;
        if (this.R != null) {
            section.c((a_2) this.R, false);
            this.R = null;
        }
        section.c(point, false);
    }
}
