// Stand-in for emoji2's FontRequestMetadataLoader under the name the code calls: the context, the
// callback (under `lock`), and fetchFont(), which looks the requested font file up (no font provider
// runs here: a font is found when its file Uri can be opened).
package emoji;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import fonts.FontInfo;
import support.MediaStoreHelper;

import java.io.File;

public final class SurfaceSettings {
    public final Object lock = new Object();
    public final Context context;
    public final Uri fontUri;
    public MediaStoreHelper callback;
    public boolean cleanedUp;

    public SurfaceSettings(Context context, Uri fontUri) {
        this.context = context;
        this.fontUri = fontUri;
    }

    public void load(MediaStoreHelper callback) {
        synchronized (this.lock) {
            this.callback = callback;
            this.cleanedUp = false;
        }
    }

    public FontInfo fetchFont() {
        Uri uri = this.fontUri;
        boolean found = false;
        if (uri != null) {
            if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
                found = new File(uri.getPath()).isFile();
            } else {
                try (ParcelFileDescriptor descriptor = this.context.getContentResolver().openFileDescriptor(uri, "r")) {
                    found = descriptor != null;
                } catch (Exception e) {
                    found = false;
                }
            }
        }
        return new FontInfo(uri, 0, 400, false, found ? FontInfo.RESULT_OK : FontInfo.RESULT_FONT_NOT_FOUND);
    }

    /** Drops the callback once loading ended, so it hears at most one outcome. */
    public void cleanup() {
        synchronized (this.lock) {
            this.callback = null;
            this.cleanedUp = true;
        }
    }
}
