/*
 * Walks a feature's components depth-first, descending into `ArrayNode` children and passing every
 * other component to `visitLeaf`. As soon as `shouldStop` answers true after a leaf, `done` is set
 * and every recursion level ends its loop.
 */
package app.webview;

import geometry.ArrayNode;
import geometry.GeoFeature;

public abstract class SectionVisitor {
    /**
     * `walk` never resets this, so an instance stays stopped after its first stop.
     */
    public boolean done = false;

    public final void walk(GeoFeature geoFeature) {
        for (int i = 0; i < geoFeature.getComponentCount() && !this.done; i++) {
            GeoFeature component = geoFeature.getComponent(i);
            if (!(component instanceof ArrayNode)) {
                visitLeaf(component);
                if (shouldStop()) {
                    this.done = true;
                    return;
                }
            } else {
                walk(component);
            }
        }
    }

    public abstract boolean shouldStop();

    public abstract void visitLeaf(GeoFeature geoFeature);
}
