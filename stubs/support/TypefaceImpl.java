// Stand-in for androidx's TypefaceCompatBaseImpl under the name the code calls: builds a real Typeface
// from the font file that best matches the style (copied to a cache file first when it is a
// content:// Uri).
package support;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import fonts.FontInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TypefaceImpl {
    public Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style) {
        if (fonts == null || fonts.length < 1) {
            return null;
        }
        FontInfo font = findBestInfo(fonts, style);
        if (font == null || font.uri == null) {
            return null;
        }
        Uri uri = font.uri;
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return createFromFile(new File(uri.getPath()));
        }
        File temp = new File(context.getCacheDir(), ".font" + android.os.Process.myPid() + "-" + Thread.currentThread().getId() + "-" + System.nanoTime());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return createFromFile(temp);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            temp.delete();
        }
    }

    /** Picks the font closest to the style: weight 700 for bold, 400 otherwise; italic must match first. */
    public FontInfo findBestInfo(FontInfo[] fonts, int style) {
        int wantWeight = (style & Typeface.BOLD) != 0 ? 700 : 400;
        boolean wantItalic = (style & Typeface.ITALIC) != 0;
        FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontInfo font : fonts) {
            if (font == null) {
                continue;
            }
            int score = Math.abs(font.weight - wantWeight) * 2 + (font.italic == wantItalic ? 0 : 1);
            if (best == null || score < bestScore) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }

    private static Typeface createFromFile(File file) {
        if (!file.isFile() || file.length() == 0L) {
            return null;
        }
        try {
            return Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
