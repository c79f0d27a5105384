// Stand-in for ML Kit's recognized-word result parcel under the name the code calls: the word's
// text, language and rotated box.
package app.collect;

import vision.LineParcel;

public class WordResult {
    public final String text;
    public final String language;
    /** The word's box, turned by its angle, in the same form as a line parcel's box. */
    public final LineParcel.Box geometry;

    public WordResult(String text, String language, LineParcel.Box geometry) {
        this.text = text;
        this.language = language;
        this.geometry = geometry;
    }
}
