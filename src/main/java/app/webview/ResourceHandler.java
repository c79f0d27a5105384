/*
 * Serves two roles through one `items` list, chosen by how the object is used. As a component
 * filter, kind 0 keeps `GroupNode` components, and other kinds wrap nonempty arc, line or group
 * features in `FeatureSegment`s. `handleRequest` instead reads `items` as `PathMatcher`s and
 * returns the response from the first one that matches. The list's contents must suit whichever
 * role is used.
 */
package app.webview;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import assets.PathMatcher;
import assets.ResponseLoader;

import geometry.ArcShape;
import geometry.ArrayNode;
import geometry.ComponentFilter;
import geometry.GeoFeature;
import geometry.GroupNode;
import geometry.LineShape;

import java.util.ArrayList;
import java.util.Iterator;

import segments.FeatureSegment;

public final class ResourceHandler implements ComponentFilter {
    public final int kind;
    public ArrayList items;

    public ResourceHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 2 sends `filterComponent` to its default, segment-building branch.
     */
    public ResourceHandler(ArrayList items) {
        this.kind = 2;
        this.items = items;
    }

    /**
     * A `GroupNode` is returned on its own. For an `ArrayNode`, only its `GroupNode` components
     * are kept, and any other feature yields an empty list.
     */
    public static ArrayList collectResources(GeoFeature geoFeature) {
        ArrayList arrayList = new ArrayList();
        if (geoFeature instanceof GroupNode) {
            arrayList.add(geoFeature);
        } else if (geoFeature instanceof ArrayNode) {
            ResourceHandler geoFeatureVisitor = new ResourceHandler(0);
            geoFeatureVisitor.items = arrayList;
            geoFeature.applyComponents(geoFeatureVisitor);
        }
        return arrayList;
    }

    /**
     * Kind 0 keeps groups only. Other kinds skip empty features and wrap arcs, lines and groups
     * with offset 0 and their coordinates.
     */
    @Override
    public void filterComponent(GeoFeature geoFeature) {
        switch (this.kind) {
            case 0:
                if (geoFeature instanceof GroupNode) {
                    this.items.add(geoFeature);
                }
                return;
            default:
                if (!geoFeature.isEmpty() && (geoFeature instanceof ArcShape || geoFeature instanceof LineShape || geoFeature instanceof GroupNode)) {
                    this.items.add(new FeatureSegment(geoFeature, 0, geoFeature.getCoordinates()));
                }
                return;
        }
    }

    // Plain http is never served; only https requests whose authority and path prefix match are handled.
    public WebResourceResponse handleRequest(Uri uri) {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            PathMatcher pathMatcher = (PathMatcher) it.next();
            ResponseLoader responseLoader = null;
            String path = pathMatcher.path;
            boolean matches = !uri.getScheme().equals("http") && (uri.getScheme().equals("http") || uri.getScheme().equals("https")) && uri.getAuthority().equals(pathMatcher.authority) && uri.getPath().startsWith(path);
            if (matches) {
                responseLoader = pathMatcher.loader;
            }
            if (responseLoader != null) {
                // Matchers are tried in list order and the first match wins. `replaceFirst` treats
                // the prefix as a regular expression, so "/assets/x.png" becomes "/x.png". Null is
                // returned when nothing matches.
                return responseLoader.load(uri.getPath().replaceFirst(path, ""));
            }
        }
        return null;
    }
}
