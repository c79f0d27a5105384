package app.overlay;

/** One line of recognised screen text and its box on the screenshot. */
public final class TextLine {
    public final String text;
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public TextLine(String text, int left, int top, int right, int bottom) {
        this.text = text == null ? "" : text;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
