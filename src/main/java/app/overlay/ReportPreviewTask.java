/*
 * Delivers a report result for PdfReportBridge in one of two modes, chosen by the constructor
 * used: the overload taking requestId before callback sets mode 0, and the one taking callback
 * before requestId sets mode 1. Both first ask owner.isCurrentRequest(code, sessionKey) and drop
 * stale work. Mode 0 stamps requestId into the payload and calls the callback directly. Mode 1
 * sends success or failure through owner.postResult.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import app.bridge.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public final class ReportPreviewTask implements Runnable {
    // 0: answers the request with the payload; otherwise renders the first page of the report as a PNG preview
    public final int mode;
    public final PdfReportBridge owner;
    public final String sessionKey;
    public final int code;
    public final JSONObject payload;
    public final String requestId;
    public final ResultCallback callback;

    public ReportPreviewTask(PdfReportBridge owner, String sessionKey, int code, JSONObject payload, String requestId, ResultCallback callback) {
        this.mode = 0;
        this.owner = owner;
        this.sessionKey = sessionKey;
        this.code = code;
        this.payload = payload;
        this.requestId = requestId;
        this.callback = callback;
    }

    public ReportPreviewTask(PdfReportBridge owner, String sessionKey, int code, JSONObject payload, ResultCallback callback, String requestId) {
        this.mode = 1;
        this.owner = owner;
        this.sessionKey = sessionKey;
        this.code = code;
        this.payload = payload;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                if (owner.isCurrentRequest(code, sessionKey)) {
                    // Exceptions while adding requestId or inside the callback are swallowed.
                    try {
                        payload.put("requestId", requestId);
                        callback.onResult(payload.toString());
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            default: {
                File file = null;
                Bitmap bitmap = null;
                try {
                    if (!owner.isCurrentRequest(code, sessionKey)) return;
                    byte[] pdf = owner.decodePdf(payload);
                    // PdfRenderer needs a seekable file descriptor, so the decoded bytes go to a
                    // temporary file in the cache directory, which finally deletes.
                    file = File.createTempFile("report-preview-", ".pdf", owner.activity.getCacheDir());
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        fileOutputStream.write(pdf);
                    }
                    try (ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                         PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                         PdfRenderer.Page page = pdfRenderer.openPage(0)) {
                        // The preview is 1000 px wide; its height follows the page's aspect ratio.
                        int height = Math.round((float) 1000 * page.getHeight() / page.getWidth());
                        if (height < 1 || height > 2000) {
                            throw new Exception("Formato de página inválido.");
                        }
                        bitmap = Bitmap.createBitmap(1000, height, Bitmap.Config.ARGB_8888);
                        // Filled with -1, opaque white, so the PNG has no transparent background.
                        // The 1 passed to render is RENDER_MODE_FOR_DISPLAY.
                        bitmap.eraseColor(-1);
                        page.render(bitmap, null, null, 1);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        JSONObject result = new JSONObject();
                        result.put("ok", true);
                        // Flag 2 is Base64.NO_WRAP, which yields a single line.
                        result.put("imageBase64", Base64.encodeToString(byteArrayOutputStream.toByteArray(), 2));
                        result.put("pageCount", pdfRenderer.getPageCount());
                        owner.postResult(callback, requestId, sessionKey, code, result);
                    }
                } catch (Exception e) {
                    // Any failure, including a decode error or a rejected page size, is posted as
                    // an error response with the same identifiers. The stale-request return
                    // earlier posts nothing.
                    owner.postResult(callback, requestId, sessionKey, code,
                            PdfReportBridge.errorResponse("N\u00e3o foi poss\u00edvel preparar a pr\u00e9via do PDF."));
                } finally {
                    // Runs on every path, including the stale return, after try-with-resources has
                    // closed the page, renderer and descriptor.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    if (file != null) {
                        file.delete();
                    }
                }
            }
        }
    }

}
