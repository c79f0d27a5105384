// Stand-in for datatransport's CctTransportBackend.HttpRequest under the name the code calls: the URL,
// the log batch and the optional API key of one upload.
package app.transport;

import app.payload.LogBatch;

import java.net.URL;

public final class HttpRequest {
    public final URL url;
    public final LogBatch batch;
    public final String apiKey;

    public HttpRequest(URL url, LogBatch batch, String apiKey) {
        this.url = url;
        this.batch = batch;
        this.apiKey = apiKey;
    }
}
