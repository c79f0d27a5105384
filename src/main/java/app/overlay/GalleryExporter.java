/*
 * Copies recorded videos into, and removes them from, a public Movies subfolder named "Trajetix -
 * Gravações". Gallery names come from buildDisplayName, which joins the first 16 characters of a
 * validated account hash with the source file name. Deletion holds galleryLock and uses MediaStore
 * from API 29 and direct file access below it; saveToGallery writes straight to the public
 * directory through a temporary .part file.
 */
package app.overlay;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class GalleryExporter {
    /**
     * Ends with a slash because it is matched exactly against MediaStore's relative_path column.
     */
    public static final String galleryFolder = Environment.DIRECTORY_MOVIES + "/Trajetix - Gravações/";
    /**
     * Held by deleteFromGallery for its whole body.
     */
    public static final Object galleryLock = new Object();

    /**
     * Streams in 64 KiB chunks and flushes; the output stream stays open for the caller to close.
     * A null destination fails before the source is opened.
     */
    public static void copyFile(File sourceFile, OutputStream output) throws IOException {
        if (output == null) {
            throw new IOException("Destino indisponível.");
        }
        try (FileInputStream input = new FileInputStream(sourceFile)) {
            byte[] buffer = new byte[65536];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            output.flush();
        }
    }


    /**
     * True when the copy is gone or was never there; false when the delete removed no row or the
     * legacy file survived. An invalid hash throws IllegalArgumentException before the permission
     * check.
     */
    public static boolean deleteFromGallery(Context context, File videoSourceFile, String accountHash) throws IOException {
        synchronized (galleryLock) {
            String fileName = buildDisplayName(videoSourceFile, accountHash);
            if (!hasStoragePermission(context)) {
                throw new IOException("Autorize o armazenamento para apagar a cópia na galeria.");
            } else if (Build.VERSION.SDK_INT >= 29) {
                Uri videoUri = findGalleryUri(context, fileName);
                if (videoUri == null) {
                    // A missing MediaStore entry counts as already deleted.
                    return true;
                }
                try {
                    return context.getContentResolver().delete(videoUri, null, null) > 0;
                } catch (RuntimeException throwable) {
                    throw new IOException("Não foi possível apagar a cópia na galeria.", throwable);
                }
            } else {
                File legacyFile = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Trajetix - Gravações"), fileName);
                // A file that does not exist also counts as deleted; the scanner is told the path
                // in both cases so the gallery entry can be dropped.
                if (!legacyFile.isFile() || legacyFile.delete()) {
                    MediaScannerConnection.scanFile(context, new String[]{legacyFile.getAbsolutePath()}, new String[]{"video/mp4"}, null);
                    return true;
                }
                return false;
            }
        }
    }

    public static String buildDisplayName(File videoSourceFile, String accountHash) {
        if (!AccountContext.isValidHash(accountHash)) {
            throw new IllegalArgumentException("Conta inválida.");
        }
        // E.g. hash "0123456789abcdef..." and file "a.mp4" give "Trajetix_0123456789abcdef_a.mp4".
        return "Trajetix_" + accountHash.substring(0, 16) + "_" + videoSourceFile.getName();
    }


    /**
     * Returns the content Uri of the first matching row, or null when nothing matches or no cursor
     * is returned; runtime failures are rethrown as IOException.
     */
    public static Uri findGalleryUri(Context context, String fileName) throws IOException {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Only complete copies written by this app count
            String selection = "_display_name=? AND relative_path=? AND owner_package_name=? AND is_pending=0 AND _size>0";
            // relative_path and owner_package_name are API 29 columns; deleteFromGallery calls
            // this only on that branch.
            String[] selectionArgs = {fileName, galleryFolder, context.getPackageName()};
            try (Cursor cursor = contentResolver.query(collection, new String[]{"_id"}, selection, selectionArgs, null)) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        return ContentUris.withAppendedId(collection, cursor.getLong(0));
                    } else {
                        return null;
                    }
                }
                return null;
            }
        } catch (RuntimeException throwable) {
            throw new IOException("Não foi possível consultar a galeria.", throwable);
        }
    }

    public static boolean hasStoragePermission(Context context) {
        // From API 29 no legacy permission is checked; below it WRITE_EXTERNAL_STORAGE must be
        // granted (0 is PERMISSION_GRANTED).
        return Build.VERSION.SDK_INT >= 29 || context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }


    public static Uri saveToGallery(Context context, File sourceFile, String fileName) throws IOException {
        File galleryDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Trajetix - Gravações");
        if (!galleryDir.isDirectory() && !galleryDir.mkdirs()) {
            throw new IOException("A pasta da galeria não pôde ser criada.");
        }
        File finalFile = new File(galleryDir, fileName);
        // An existing non-empty file with the same name is returned as is, so a repeat call does
        // not copy again.
        if (finalFile.isFile() && finalFile.length() > 0L) {
            return Uri.fromFile(finalFile);
        }

        StatFs stats = new StatFs(galleryDir.getAbsolutePath());
        // At least 256,000,000 bytes must stay free after the copy; e.g. 1,000,000,000 available
        // and an 800,000,000-byte source leave 200,000,000, so it throws.
        if (stats.getAvailableBytes() - sourceFile.length() < 256000000L) {
            throw new IOException("Falta espaço para a cópia na galeria. O vídeo permanece no Trajetix.");
        }
        // Copy into a temporary ".part" file and rename it only once complete
        File partialFile = new File(galleryDir, fileName + ".part");
        try {
            try (FileOutputStream out = new FileOutputStream(partialFile)) {
                copyFile(sourceFile, out);
            }
            // The copy must match the source length and the rename must succeed before the file is
            // scanned.
            if (partialFile.length() != sourceFile.length() || !partialFile.renameTo(finalFile)) {
                throw new IOException("Cópia incompleta na galeria.");
            }
            MediaScannerConnection.scanFile(context, new String[]{finalFile.getAbsolutePath()}, new String[]{"video/mp4"}, null);
            return Uri.fromFile(finalFile);
        } finally {
            // Removes a leftover .part file on every exit, including failures; after a successful
            // rename none is left.
            if (partialFile.isFile()) {
                partialFile.delete();
            }
        }
    }
}
