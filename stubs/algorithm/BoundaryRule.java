// Stand-in for JTS's BoundaryNodeRule under the name the code calls; hands on to
// org.locationtech.jts.algorithm.BoundaryNodeRule (DEFAULT is the Mod-2 rule).
package algorithm;

import org.locationtech.jts.algorithm.BoundaryNodeRule;

public class BoundaryRule {
    public static final BoundaryRule DEFAULT = new BoundaryRule(BoundaryNodeRule.MOD2_BOUNDARY_RULE);

    public final BoundaryNodeRule rule;

    public BoundaryRule(BoundaryNodeRule rule) {
        this.rule = rule;
    }

    public boolean isInBoundary(int boundaryCount) {
        return rule.isInBoundary(boundaryCount);
    }
}
