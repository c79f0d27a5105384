/*
 * Provides a single shared value encoder that rejects every value by throwing.
 */
package app.collect;

import app.camera.StringUtils;
import app.encoding.ValueEncoder;

public final class ThrowingOpB implements ValueEncoder {
    public static final app.collect.ThrowingOpB INSTANCE = new app.collect.ThrowingOpB();

    static {
        // Runs once at class load: four nested annotate calls over FieldTag, starting from
        // AngleMath(1), with tag applied between them using 2, 3 and 4, are passed to build, and
        // the result is discarded.
        StringUtils.build(StringUtils.annotate(app.collect.FieldTag.class, StringUtils.tag(StringUtils.annotate(app.collect.FieldTag.class, StringUtils.tag(StringUtils.annotate(app.collect.FieldTag.class, StringUtils.tag(StringUtils.annotate(app.collect.FieldTag.class, new app.collect.AngleMath(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // The context is ignored.
        throw StringUtils.failure(value);
    }
}
