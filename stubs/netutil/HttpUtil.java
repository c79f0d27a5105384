// Stand-in for OkHttp's Util under the name the code calls.
package netutil;

public class HttpUtil {
    public static final byte[] EMPTY_BYTES = new byte[0];

    private HttpUtil() {
    }
}
