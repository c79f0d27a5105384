// Stand-in for CameraX's DynamicRangesCompat under the name the code calls: for each dynamic range,
// the set of ranges it may be combined with.
package dynamicrange;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class DynamicRangeConstraints {
    private final Map<Object, Set<Object>> constraints = new HashMap<>();

    /** An unknown range has no constraints: the empty set. */
    public synchronized Set getConstraints(Object dynamicRange) {
        Set<Object> set = this.constraints.get(dynamicRange);
        return set == null ? Collections.emptySet() : Collections.unmodifiableSet(new LinkedHashSet<>(set));
    }
}
