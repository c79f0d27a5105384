// Stand-in for the copy step the shrinker outlined under this name: a copy of an edge segment with new start and
// end points (its side, kind, group, index, feature, mark and middle point kept). The segment class is the app's
// own (outside the stubs), so it is read and built by its public fields and constructor.
package app.support;

import java.lang.reflect.Constructor;

public final class SegmentCopier {
    private SegmentCopier() {
    }

    public static Object copy(Object base, Object start, Object end) {
        try {
            Class<?> type = base.getClass();
            for (Constructor<?> constructor : type.getConstructors()) {
                if (constructor.getParameterCount() == 9) {
                    return constructor.newInstance(field(base, "sideA"), field(base, "kind"), field(base, "group"),
                            field(base, "index"), field(base, "feature"), field(base, "marked"), start,
                            field(base, "middle"), end);
                }
            }
            throw new IllegalArgumentException("Not an edge segment: " + type.getName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        return owner.getClass().getField(name).get(owner);
    }
}
