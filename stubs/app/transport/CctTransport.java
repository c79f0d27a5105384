// Stand-in for datatransport's CctTransportBackend under the name the code calls: the encoder of the
// request body and the read timeout of its connection.
package app.transport;

import app.encoding.DataEncoder;

public final class CctTransport {
    public static final int DEFAULT_READ_TIMEOUT = 40000;

    public final DataEncoder encoder;
    public final int readTimeout;

    public CctTransport(DataEncoder encoder) {
        this(encoder, DEFAULT_READ_TIMEOUT);
    }

    public CctTransport(DataEncoder encoder, int readTimeout) {
        this.encoder = encoder;
        this.readTimeout = readTimeout;
    }
}
