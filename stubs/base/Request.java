// Stand-in for OkHttp's Request under the name the code calls.
package base;

public class Request {
    public final http.RequestUrl url;
    public final String method;
    public final headers.Headers headers;
    public final util.RequestBody body;
    public final java.util.Map<?, ?> tags;

    public Request(http.RequestUrl url, String method, headers.Headers headers, util.RequestBody body, java.util.Map<?, ?> tags) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.tags = tags;
    }
}
