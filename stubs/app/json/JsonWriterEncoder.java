// Stand-in for Firebase encoders' JsonValueObjectEncoderContext under the name the code calls: writes
// objects as JSON through the encoders registered per class.
package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import app.errors.EncodingException;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

public class JsonWriterEncoder {
    /** Writes one object, usually as a JSON object through the encoder's add(). */
    public interface ObjectEncoder {
        void encode(Object value, JsonWriterEncoder out) throws IOException;
    }

    /** Writes one object as a single JSON value. */
    public interface ValueEncoder {
        void encode(Object value, JsonWriter out) throws IOException;
    }

    public final JsonWriter jsonWriter;
    private final Map<Class<?>, ObjectEncoder> objectEncoders;
    private final Map<Class<?>, ValueEncoder> valueEncoders;
    private final ObjectEncoder fallbackEncoder;
    private final boolean ignoreNullValues;

    public JsonWriterEncoder(Writer writer, Map<Class<?>, ObjectEncoder> objectEncoders, Map<Class<?>, ValueEncoder> valueEncoders, ObjectEncoder fallbackEncoder, boolean ignoreNullValues) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /** Writes the whole value. */
    public JsonWriterEncoder encode(Object value) throws IOException {
        write(value);
        return this;
    }

    /** Writes one named field of the object being written. */
    public JsonWriterEncoder add(String name, Object value) throws IOException {
        if (value == null && ignoreNullValues) {
            return this;
        }
        jsonWriter.name(name);
        write(value);
        return this;
    }

    /** Ends the output; the caller flushes the writer. */
    public void finish() throws IOException {
        jsonWriter.flush();
    }

    private void write(Object value) throws IOException {
        if (value == null) {
            jsonWriter.nullValue();
        } else if (value instanceof Number) {
            jsonWriter.value((Number) value);
        } else if (value instanceof Boolean) {
            jsonWriter.value((Boolean) value);
        } else if (value instanceof CharSequence) {
            jsonWriter.value(value.toString());
        } else if (value instanceof byte[]) {
            jsonWriter.value(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
        } else if (value instanceof Enum) {
            jsonWriter.value(((Enum<?>) value).name());
        } else if (value instanceof Collection) {
            jsonWriter.beginArray();
            for (Object item : (Collection<?>) value) {
                write(item);
            }
            jsonWriter.endArray();
        } else if (value instanceof Object[]) {
            jsonWriter.beginArray();
            for (Object item : (Object[]) value) {
                write(item);
            }
            jsonWriter.endArray();
        } else if (value instanceof Map) {
            jsonWriter.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object key = entry.getKey();
                if (!(key instanceof String)) {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key == null ? null : key.getClass()));
                }
                add((String) key, entry.getValue());
            }
            jsonWriter.endObject();
        } else {
            ValueEncoder valueEncoder = find(valueEncoders, value.getClass());
            if (valueEncoder != null) {
                valueEncoder.encode(value, jsonWriter);
                return;
            }
            ObjectEncoder objectEncoder = find(objectEncoders, value.getClass());
            if (objectEncoder == null) {
                objectEncoder = fallbackEncoder;
            }
            if (objectEncoder == null) {
                throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            }
            jsonWriter.beginObject();
            objectEncoder.encode(value, this);
            jsonWriter.endObject();
        }
    }

    private static <E> E find(Map<Class<?>, E> encoders, Class<?> type) {
        if (encoders == null) {
            return null;
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            E encoder = encoders.get(c);
            if (encoder != null) {
                return encoder;
            }
        }
        return null;
    }
}
