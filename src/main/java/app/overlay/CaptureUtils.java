package app.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/** Tema do mapa de áreas e o som da sirene. */
public final class CaptureUtils {
    private static final int SAMPLE_RATE = 44100;

    private CaptureUtils() {
    }

    /** "dark" ou "light", conforme o modo noturno do sistema. */
    public static String loadThemeName(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? "dark" : "light";
    }

    public static ThemePalette resolveTheme(String name) {
        return new ThemePalette(!"dark".equals(name));
    }

    /**
     * Sirene de 1,2 s em mono 16 bits a 44,1 kHz: três varreduras de 650 a 1450 Hz, com 10 ms de
     * entrada e saída suaves para não estalar.
     */
    public static short[] generateChirp() {
        int total = SAMPLE_RATE * 6 / 5;
        int sweep = total / 3;
        int fade = SAMPLE_RATE / 100;
        short[] samples = new short[total];
        double phase = 0.0d;
        for (int i = 0; i < total; i++) {
            double position = (i % sweep) / (double) sweep;
            double frequency = 650.0d + 800.0d * position;
            phase += 2.0d * Math.PI * frequency / SAMPLE_RATE;
            double envelope = Math.min(1.0d, Math.min(i, total - 1 - i) / (double) fade);
            samples[i] = (short) Math.round(Math.sin(phase) * envelope * 0.8d * Short.MAX_VALUE);
        }
        return samples;
    }

    /**
     * Reads the crops again with more contrast: one image the size of the original, white except the
     * crops (grey, stretched by the contrast level), read by OCR; OcrCropTask then reads the offer with
     * what the crops show. contrast is the level the diagnostic names ("CONTRASTE 24").
     */
    public static tasks.DrainEvent detectInCrops(app.recognition.ImageSource source, app.pipeline.PipelineInput config,
            Bitmap bitmap, Rect region, String text, Executor executor, Rect[] regions, int contrast) {
        Bitmap crops = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        crops.eraseColor(Color.WHITE);
        float factor = 1f + contrast / 10f;
        for (Rect crop : regions) {
            if (crop == null) continue;
            Rect area = new Rect(crop);
            if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) continue;
            for (int y = area.top; y < area.bottom; y++) {
                for (int x = area.left; x < area.right; x++) {
                    int pixel = bitmap.getPixel(x, y);
                    float grey = 0.299f * Color.red(pixel) + 0.587f * Color.green(pixel) + 0.114f * Color.blue(pixel);
                    int value = Math.max(0, Math.min(255, Math.round((grey - 128f) * factor + 128f)));
                    crops.setPixel(x, y, Color.rgb(value, value, value));
                }
            }
        }
        return source.process(app.image.ImageInput.fromBitmap(crops))
                .continueWith(executor, new OcrCropTask(new U0.d_2(crops), region, (J2.e_2) config, bitmap, text, regions, contrast));
    }

    /**
     * Collects one OCR line or word of the crops: outside the panel it goes to the log and to the
     * context lines, and a time or distance label also to the coordinate matches (the map markers).
     */
    public static void collectRegionMatches(String text, Rect box, U0.d_2 source, Rect region,
            ArrayList coordinateMatches, ArrayList contextMatches, StringBuilder log) {
        if (text == null || text.trim().isEmpty() || box == null) return;
        if (region != null && Rect.intersects(box, region)) return;
        String value = text.trim();
        log.append(value).append(" @").append(box.toShortString()).append('\n');
        NamedRect item = new NamedRect(value, new Rect(box));
        if (OfferTextParser.timeDistancePattern.matcher(value).matches()) coordinateMatches.add(item);
        contextMatches.add(item);
    }
}
