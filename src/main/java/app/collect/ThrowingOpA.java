/*
 * Provides a single shared value encoder that rejects every value by throwing.
 */
package app.collect;

import app.camera.StringUtils;
import app.encoding.ValueEncoder;

public final class ThrowingOpA implements ValueEncoder {
    public static final app.collect.ThrowingOpA INSTANCE = new app.collect.ThrowingOpA();

    static {
        // Runs once at class load: one StringUtils.annotate call over FieldTag and AngleMath(1) is
        // passed to build, and the result is discarded.
        StringUtils.build(StringUtils.annotate(app.collect.FieldTag.class, new app.collect.AngleMath(1)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // The context is ignored.
        throw StringUtils.failure(value);
    }
}
