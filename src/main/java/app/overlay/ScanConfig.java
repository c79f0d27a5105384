package app.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ScanConfig {
    public final boolean enabled;
    public final boolean strict;
    public final boolean verbose;
    public final List items;

    /**
     * The list is copied and wrapped as unmodifiable, so later changes by the caller don't show. A
     * null list becomes empty.
     */
    public ScanConfig(boolean enabled, boolean strict, ArrayList items, boolean verbose) {
        this.enabled = enabled;
        this.strict = strict;
        this.verbose = verbose;
        this.items = Collections.unmodifiableList(items == null ? Collections.emptyList() : new ArrayList(items));
    }
}
