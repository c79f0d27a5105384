package app.crop;

/** The band of a screenshot that OCR reads: from row top, width by height pixels. */
public final class CropBounds {
    public final int top;
    public final int width;
    public final int height;

    public CropBounds(int top, int width, int height) {
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
