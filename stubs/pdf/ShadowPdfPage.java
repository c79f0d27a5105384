// Stand-in for a page of Android's PdfRenderer (a renderer; see ShadowPdfRenderer, which opens it and
// gives it its size): a Robolectric shadow that draws nothing, so the bitmap keeps what the caller put in it.
package pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfPage {
    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
    }

    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
    }

    @Implementation
    protected void close() {
    }
}
