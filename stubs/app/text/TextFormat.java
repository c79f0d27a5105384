// Stand-in for Kotlin's outlined string-building helper under the name the code calls.
package app.text;

public final class TextFormat {
    private TextFormat() {
    }

    // Appends the number and the tail, and returns the whole text.
    public static String appendTail(StringBuilder builder, int value, String tail) {
        return builder.append(value).append(tail).toString();
    }
}
