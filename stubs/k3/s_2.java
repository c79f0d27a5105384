// Stand-in for OkHttp's HttpUrl under the shortened name the code calls: an http or https URL.
package k3;

import java.net.URI;

public final class s_2 {
    public final String url;

    public s_2(String url) {
        URI uri = URI.create(url);
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
            throw new IllegalArgumentException("Expected URL scheme 'http' or 'https' but was '" + uri.getScheme() + "'");
        }
        if (uri.getHost() == null) {
            throw new IllegalArgumentException("Invalid URL host: " + url);
        }
        this.url = url;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof s_2 && ((s_2) other).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
