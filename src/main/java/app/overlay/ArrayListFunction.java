package app.overlay;

import java.util.ArrayList;
import java.util.function.Function;

public final class ArrayListFunction implements Function {
    public final int kind;

    public ArrayListFunction(int i) {
        this.kind = i;
    }

    /**
     * Every kind returns a new empty ArrayList, so each call yields its own list.
     */
    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return new ArrayList<>();
            default:
                return new ArrayList<>();
        }
    }
}
