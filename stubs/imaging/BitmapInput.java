// Stand-in for ML Kit's InputImage under another name the code calls; part of the class line
// app.image.ImageInput, imaging.BitmapInput.
package imaging;

import android.graphics.Bitmap;

public class BitmapInput extends app.image.ImageInput {
    public BitmapInput(Bitmap bitmap) {
        super(bitmap);
    }

    public static BitmapInput fromBitmap(Bitmap bitmap) {
        return new BitmapInput(bitmap);
    }
}
