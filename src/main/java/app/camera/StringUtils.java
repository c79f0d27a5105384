package app.camera;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String helpers the shrinker outlined into one class, plus the small encoder-descriptor helpers and
 * the result check that were merged with them.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** first + second + third */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** first + separator + second, for texts that are joined with a heading between them. */
    public static String joinText(String first, String separator, String second) {
        return first + separator + second;
    }

    /** first + separator + second */
    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    /** A builder already holding the three parts, for the caller to append to. */
    public static StringBuilder builderOf(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /** prefix + number + suffix */
    public static String format(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }

    /** A field descriptor holding one property: the annotation type and its value. */
    public static Map annotate(Class type, Object value) {
        Map descriptor = new LinkedHashMap();
        descriptor.put(type, value);
        return descriptor;
    }

    /** The descriptor with its protobuf tag set. */
    public static Map tag(Map descriptor, int tag) {
        Map tagged = new LinkedHashMap(descriptor);
        tagged.put("tag", tag);
        return tagged;
    }

    /** The finished, read-only descriptor. */
    public static Map build(Map descriptor) {
        return Collections.unmodifiableMap(new LinkedHashMap(descriptor));
    }

    /** The error an encoder gives for a value it cannot encode. */
    public static RuntimeException failure(Object value) {
        String type = value == null ? "null" : value.getClass().getName();
        return new IllegalArgumentException("Couldn't find encoder for type " + type);
    }

    /** Rethrows the failure a result holds; returns normally for a plain value. */
    public static void verify(Object value) {
        if (value instanceof Throwable) {
            Throwable failure = (Throwable) value;
            if (failure instanceof RuntimeException) {
                throw (RuntimeException) failure;
            }
            if (failure instanceof Error) {
                throw (Error) failure;
            }
            throw new IllegalStateException(failure);
        }
    }
}
