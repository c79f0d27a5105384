// Stand-in for Gson's default collection constructors under the name the code calls: kind 25 makes a
// LinkedHashSet, kind 26 a ConcurrentHashMap.
package sets;

import creators.ObjectCreator;

import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;

public final class SetCreator implements ObjectCreator {
    public final int kind;

    public SetCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object construct() {
        switch (this.kind) {
            case 26:
                return new ConcurrentHashMap<>();
            default:
                return new LinkedHashSet<>();
        }
    }
}
