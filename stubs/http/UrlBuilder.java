// Stand-in for OkHttp's HttpUrl.Builder under the name the code calls: parses an http(s) URL,
// relative to an optional base.
package http;

public class UrlBuilder {
    private java.net.URI uri;

    public UrlBuilder parse(RequestUrl base, String input) {
        java.net.URI parsed = java.net.URI.create(input.trim());
        if (base != null) {
            parsed = base.uri.resolve(parsed);
        }
        String scheme = parsed.getScheme();
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            throw new IllegalArgumentException("Expected URL scheme 'http' or 'https' but was '" + scheme + "'");
        }
        if (parsed.getHost() == null) {
            throw new IllegalArgumentException("Invalid URL host: " + input);
        }
        uri = parsed;
        return this;
    }

    public RequestUrl build() {
        if (uri == null) {
            throw new IllegalStateException("url == null");
        }
        return new RequestUrl(uri);
    }
}
