// Stand-in for Gson's default collection constructors under the name the code calls: kind 26 makes an
// ArrayList (any other Collection), kind 27 a LinkedHashMap (a Map without String keys).
package app.task;

import creators.ObjectCreator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class DefaultCollectionCreator implements ObjectCreator {
    public final int kind;

    public DefaultCollectionCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object construct() {
        switch (this.kind) {
            case 26:
                return new ArrayList<>();
            case 27:
                return new LinkedHashMap<>();
            default:
                throw new IllegalStateException("DefaultCollectionCreator kind " + this.kind + " has no caller");
        }
    }
}
