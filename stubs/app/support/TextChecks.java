// Stand-in for the empty-string check ML Kit's text results use, under the name the code calls.
package app.support;

public final class TextChecks {
    private TextChecks() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
