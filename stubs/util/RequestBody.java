// Stand-in for OkHttp's RequestBody under the name the code calls.
package util;

public class RequestBody {
    public final byte[] content;
    public final String contentType;

    public RequestBody(byte[] content, String contentType) {
        this.content = content;
        this.contentType = contentType;
    }
}
