// Stand-in for ML Kit's parcel of one recognized line (its text, rotated box, language and element
// parcels) under the name the code calls.
package vision;

public class LineParcel {
    public final String text;
    public final Box box;
    public final String language;
    public final ElementParcel[] elements;

    public LineParcel(String text, Box box, String language, ElementParcel[] elements) {
        this.text = text;
        this.box = box;
        this.language = language;
        this.elements = elements == null ? new ElementParcel[0] : elements;
    }

    // A box of width x height whose top-left corner is (left, top), turned by angle degrees
    // (clockwise on screen) around that corner.
    public static class Box {
        public final int left;
        public final int top;
        public final int width;
        public final int height;
        public final float angle;

        public Box(int left, int top, int width, int height, float angle) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            this.angle = angle;
        }
    }
}
