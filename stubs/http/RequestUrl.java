// Stand-in for OkHttp's HttpUrl under the name the code calls: a parsed http(s) URL.
package http;

public class RequestUrl {
    public final java.net.URI uri;

    public RequestUrl(java.net.URI uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
