// Stand-in for androidx's TypefaceCompatUtil.mmap under the name the code calls: maps a font file
// (content:// or file:// Uri) read-only into memory; null when it cannot be opened.
package support;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class FontFiles {
    private FontFiles() {
    }

    public static MappedByteBuffer mmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            try (FileInputStream in = new FileInputStream(new File(uri.getPath()))) {
                return map(in);
            } catch (IOException e) {
                return null;
            }
        }
        try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(descriptor.getFileDescriptor())) {
                return map(in);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static MappedByteBuffer map(FileInputStream in) throws IOException {
        FileChannel channel = in.getChannel();
        return channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
    }
}
