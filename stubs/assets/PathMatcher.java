// Stand-in for androidx.webkit's WebViewAssetLoader.PathMatcher under the name the code calls: an authority,
// a path prefix and the loader that answers under it.
package assets;

public final class PathMatcher {
    public final String authority;
    public final String path;
    public final ResponseLoader loader;

    public PathMatcher(String authority, String path, ResponseLoader loader) {
        if (path.isEmpty() || path.charAt(0) != '/') {
            throw new IllegalArgumentException("Path should start with a slash '/'.");
        }
        if (!path.endsWith("/")) {
            throw new IllegalArgumentException("Path should end with a slash '/'");
        }
        this.authority = authority;
        this.path = path;
        this.loader = loader;
    }
}
