// Stand-in for Firebase encoders' DataEncoder under the name the code calls: holds the JSON encoder
// settings.
package app.encoding;

import app.json.EncoderConfig;

public class DataEncoder {
    public final Object config;

    public DataEncoder(EncoderConfig config) {
        this.config = config;
    }
}
