/*
 * Builds HTTP headers in one flat list where each name is followed by its value. `addHeader`
 * validates before appending, `addHeaderLine` splits raw lines, `getValue` searches for the newest
 * match, `removeAll` deletes pairs, and `build` copies the list into `Headers`. The same class
 * also acts as a feature filter: `collectHeaders` points `entries` at a new list and keeps only
 * `LineShape` features.
 */
package app.webview;

import base.HeaderChecks;
import base.PresenceDecision;

import checks.Preconditions;

import geometry.FeatureFilter;
import geometry.GeoFeature;
import geometry.LineShape;

import http.Headers;

import java.util.ArrayList;

import strings.StringUtils;

public final class HeaderMap implements FeatureFilter {
    /**
     * Names sit at even indexes and their values at the next odd index. Duplicate names are kept
     * in insertion order.
     */
    public ArrayList entries;

    public HeaderMap() {
        // Capacity 20 holds ten name/value pairs before the list grows.
        this.entries = new ArrayList(20);
    }

    /**
     * Uses the no-allocation constructor and then supplies the list, so `filter` has a target when
     * `apply` calls it.
     */
    public static ArrayList collectHeaders(GeoFeature geoFeature) {
        ArrayList arrayList = new ArrayList();
        HeaderMap geoFeatureVisitor = new HeaderMap(0);
        geoFeatureVisitor.entries = arrayList;
        geoFeature.apply(geoFeatureVisitor);
        return arrayList;
    }

    @Override
    public void filter(GeoFeature geoFeature) {
        ArrayList arrayList = this.entries;
        if (geoFeature instanceof LineShape) {
            arrayList.add(geoFeature);
        }
    }

    /**
     * Unlike `appendHeader`, this runs `HeaderChecks` on the name and on the value (with its name)
     * first.
     */
    public void addHeader(String str, String str2) {
        Preconditions.checkNotNullParameter("name", str);
        Preconditions.checkNotNullParameter("value", str2);
        HeaderChecks.checkName(str);
        HeaderChecks.checkValue(str2, str);
        appendHeader(str, str2);
    }

    // Splits a raw "name:value" line; a line without a separator is stored with an empty name.
    public void addHeaderLine(String str) {
        // The search is started at 1, so a leading ':' is left to the branch below. For example,
        // "a:b" gives name "a" and value "b", while ":x:y" gives name ":x" and value "y".
        int l = StringUtils.indexOf(str, ':', 1, false, 4);
        if (l != -1) {
            String substring = str.substring(0, l);
            Preconditions.checkNotNullValue("this as java.lang.String…ing(startIndex, endIndex)", substring);
            String substring2 = str.substring(l + 1);
            Preconditions.checkNotNullValue("this as java.lang.String).substring(startIndex)", substring2);
            appendHeader(substring, substring2);
        } else if (str.charAt(0) == ':') {
            String substring3 = str.substring(1);
            Preconditions.checkNotNullValue("this as java.lang.String).substring(startIndex)", substring3);
            appendHeader("", substring3);
        } else {
            appendHeader("", str);
        }
    }

    /**
     * Only the value is trimmed, so "a : b" is stored as name "a " and value "b".
     */
    public void appendHeader(String str, String str2) {
        Preconditions.checkNotNullParameter("name", str);
        Preconditions.checkNotNullParameter("value", str2);
        ArrayList arrayList = this.entries;
        arrayList.add(str);
        arrayList.add(StringUtils.trim(str2).toString());
    }

    public Headers build() {
        // The array keeps the pair order of `entries`.
        return new Headers((String[]) this.entries.toArray(new String[0]));
    }

    // Searches from the most recently added entry backwards.
    public String getValue(String str) {
        Preconditions.checkNotNullParameter("name", str);
        // Starts at the last name index; `l` is the lowest name index the loop may reach. For
        // example, with [Host, a, host, b], looking up "HOST" checks index 2 first and returns
        // "b".
        int i = this.entries.size() - 2;
        int l = PresenceDecision.lastElement(i, 0, -2);
        // If the lower bound is above the start, no name is compared and null is returned.
        if (l <= i) {
            while (!str.equalsIgnoreCase((String) this.entries.get(i))) {
                if (i != l) {
                    i -= 2;
                } else {
                    return null;
                }
            }
            return (String) this.entries.get(i + 1);
        }
        return null;
    }

    /**
     * Names are matched ignoring case. After a pair is removed, the index steps back so the pair
     * that shifted into its place is checked. For example, removing "a" from [A,1,a,2,B,3] leaves
     * [B,3].
     */
    public void removeAll(String str) {
        Preconditions.checkNotNullParameter("name", str);
        int i = 0;
        while (i < this.entries.size()) {
            if (str.equalsIgnoreCase((String) this.entries.get(i))) {
                ArrayList arrayList = this.entries;
                arrayList.remove(i);
                arrayList.remove(i);
                i -= 2;
            }
            i += 2;
        }
    }

    /**
     * Leaves `entries` unset, so the caller must assign it before any other use, as
     * `collectHeaders` does.
     */
    public HeaderMap(int i) {
    }
}
