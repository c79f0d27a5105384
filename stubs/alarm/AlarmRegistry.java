// Stand-in for an androidx tracker's listener set under the name the code calls.
package alarm;

import java.util.LinkedHashSet;
import java.util.Set;

public class AlarmRegistry {
    public final Set<Object> listeners = new LinkedHashSet<>();
}
