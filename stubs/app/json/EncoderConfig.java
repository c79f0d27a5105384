// Stand-in for Firebase encoders' JsonDataEncoderBuilder settings under the name the code calls: the
// encoders per class, the fallback and whether null fields are left out.
package app.json;

import app.payload.LogBatch;

import java.util.HashMap;
import java.util.Map;

public class EncoderConfig {
    public final Map<Class<?>, JsonWriterEncoder.ObjectEncoder> objectEncoders = new HashMap<>();
    public final Map<Class<?>, JsonWriterEncoder.ValueEncoder> valueEncoders = new HashMap<>();
    public JsonWriterEncoder.ObjectEncoder fallbackEncoder;
    public boolean ignoreNullValues;

    /** A config that knows the upload batch: {"logRequest": [...]}. */
    public EncoderConfig() {
        objectEncoders.put(LogBatch.class, (value, out) -> out.add("logRequest", ((LogBatch) value).logRequests));
    }
}
