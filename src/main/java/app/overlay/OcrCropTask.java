/*
 * Turns an OCR result for one cropped image into an offer summary. It walks every text line and
 * every word inside each line, and CaptureUtils collects region matches and a log from them. These
 * go to OfferTextParser.readOffer, and the log is put in front of the summary's subtitle. The
 * bitmap held in source.Q is recycled when the method leaves, whatever the outcome.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OcrCropTask implements g2.a_2 {
    public final U0.d_2 source;
    public final Rect region;
    public final J2.e_2 input;
    public final Bitmap bitmap;
    public final String text;
    public final Rect[] rects;
    public final int index;

    public OcrCropTask(U0.d_2 source,
                       Rect region, J2.e_2 input, Bitmap bitmap, String text, Rect[] rects, int index) {
        this.source = source;
        this.region = region;
        this.input = input;
        this.bitmap = bitmap;
        this.text = text;
        this.rects = rects;
        this.index = index;
    }

    @Override
    public final Object a(g2.k_2 token) {
        try {
            // When the token's h() check fails, a result carrying the failure message is returned,
            // and the finally block still recycles the bitmap.
            if (!token.h()) {
                return OfferTextParser.newResult("Falha no OCR dos recortes.", "", true);
            }
            ArrayList coordinateMatches = new ArrayList<>();
            ArrayList contextMatches = new ArrayList<>();
            StringBuilder log = new StringBuilder();
            J2.e_2 result = (J2.e_2) token.f();
            for (Object block : Collections.unmodifiableList(result.a)) {
                for (J2.b line : (List<J2.b>) ((J2.d_2) block).h()) {
                    CaptureUtils.collectRegionMatches(
                            line.g(), (Rect) line.c, source, region, coordinateMatches, contextMatches, log);
                    List elements;
                    synchronized (line) {
                        elements = line.e;
                    }
                    for (Object element : elements) {
                        J2.a_2 word = (J2.a_2) element;
                        CaptureUtils.collectRegionMatches(
                                word.g(), (Rect) word.c, source, region, coordinateMatches, contextMatches, log);
                    }
                }
            }
            // Coordinate matches are passed only when rects[0] or rects[1] is set, otherwise null
            // is passed, so rects must hold at least two entries.
            OfferSummary finalResult = OfferTextParser.readOffer(
                    input, bitmap, region, text,
                    rects[0] == null && rects[1] == null ? null : coordinateMatches,
                    contextMatches);
            return new OfferSummary(finalResult.offer, finalResult.title,
                    "CONTRASTE " + index + "\n" + log + "\nCONTEXTO\n" + finalResult.subtitle,
                    finalResult.pending, finalResult.rating);
        } finally {
            ((Bitmap) source.Q).recycle();
        }
    }
}
