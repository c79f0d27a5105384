// Stand-in for ML Kit's InputImage under the name the code calls: the bitmap the text recognizer reads.
package app.image;

import android.graphics.Bitmap;

public class ImageInput {
    public final Bitmap bitmap;

    public ImageInput(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageInput fromBitmap(Bitmap bitmap) {
        return new ImageInput(bitmap);
    }
}
