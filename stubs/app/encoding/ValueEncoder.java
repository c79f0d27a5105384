// Stand-in for Firebase encoders' ObjectEncoder under the name the code calls: writes one value
// into the given encoder context.
package app.encoding;

import java.io.IOException;

public interface ValueEncoder {
    void encode(Object value, Object context) throws IOException;
}
