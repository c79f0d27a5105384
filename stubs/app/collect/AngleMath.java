// Stand-in for Firebase encoders' AtProtobuf value under the name the code calls: an instance of
// the @FieldTag annotation carrying the given tag, equal to any FieldTag with the same tag.
package app.collect;

import java.lang.annotation.Annotation;

public final class AngleMath implements FieldTag {
    public final int tag;

    public AngleMath(int tag) {
        this.tag = tag;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return FieldTag.class;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FieldTag && ((FieldTag) other).tag() == tag;
    }

    @Override
    public int hashCode() {
        // As the Annotation contract asks: 127 * name's hash xor the value's hash.
        return (127 * "tag".hashCode()) ^ tag;
    }

    @Override
    public String toString() {
        return "@app.collect.FieldTag(tag=" + tag + ")";
    }
}
