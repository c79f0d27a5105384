// Stand-in for JTS's MonotoneChain under the name the code calls; hands on to
// org.locationtech.jts.index.chain.MonotoneChain. index is the chain's id in its noder.
package app.marker;

import app.geo.BoundsBox;

import org.locationtech.jts.index.chain.MonotoneChain;

public class Marker {
    public final MonotoneChain chain;
    public int index;

    public Marker(MonotoneChain chain) {
        this.chain = chain;
    }

    /** The chain's envelope grown by expand on each side. */
    public BoundsBox bounds(double expand) {
        return new BoundsBox(chain.getEnvelope(expand));
    }
}
