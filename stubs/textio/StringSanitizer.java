// Stand-in for Okio's Buffer as the code uses it (write a range of a string, write code points, read the
// text back) under the name the code calls.
package textio;

public class StringSanitizer {
    private final StringBuilder text = new StringBuilder();

    // Writes text[begin, end).
    public StringSanitizer writeRange(int begin, int end, String source) {
        text.append(source, begin, end);
        return this;
    }

    public StringSanitizer writeCodePoint(int codePoint) {
        text.appendCodePoint(codePoint);
        return this;
    }

    // Reads and removes everything written.
    public String readString() {
        String result = text.toString();
        text.setLength(0);
        return result;
    }
}
