// Stand-in for OkHttp's RequestBody under the shortened name the code calls: the body's media type and bytes.
package b2;

public class e4_2 {
    public final String contentType;
    public final byte[] content;

    public e4_2(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }
}
