package app.overlay;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import br.com.obrevex.copilot.OfferAccessibilityService;

import app.async.CallbackTask;
import app.async.OcrResult;
import app.crop.CropBounds;
import app.image.ImageInput;
import app.ocr.OcrRequest;

import java.util.Locale;

/**
 * Handles one screenshot request. Every exit either hands a bitmap to OCR or posts a pipeline
 * task, so the request always has a continuation.
 */
public final class ScreenshotCallback implements AccessibilityService.TakeScreenshotCallback {
    public final OfferAccessibilityService service;
    public final CellDetails target;
    public final String packageName;
    public final long requestId;
    public final long generation;
    public final long startTimeMs;
    public final String offerProvider;
    /** Mascara aplicada a captura; nula quando nao ha mascara. */
    public final TemplateRegion maskConfig;
    public final boolean fullFrame;
    /** Regiao de interesse no espaco da captura; nula usa a imagem inteira no OCR. */
    public final Rect region;

    public ScreenshotCallback(OfferAccessibilityService service, CellDetails target, String packageName, long requestId, long generation, long startTimeMs, String offerProvider, TemplateRegion maskConfig, boolean fullFrame, Rect region) {
        this.service = service;
        this.target = target;
        this.packageName = packageName;
        this.requestId = requestId;
        this.generation = generation;
        this.startTimeMs = startTimeMs;
        this.offerProvider = offerProvider;
        this.maskConfig = maskConfig;
        this.fullFrame = fullFrame;
        this.region = region;
    }

    @Override
    public void onSuccess(AccessibilityService.ScreenshotResult screenshot) {
        // The staleness check comes first, so a stale capture is not logged and its status is not
        // updated.
        if (!service.isCaptureCurrent(target, "success")) {
            // Captura obsoleta: libera o buffer antes de descartar.
            if (Build.VERSION.SDK_INT >= 30 && screenshot != null) {
                try {
                    HardwareBuffer staleBuffer = screenshot.getHardwareBuffer();
                    if (staleBuffer != null) {
                        staleBuffer.close();
                    }
                } catch (RuntimeException ignored) {
                }
            }
            // The third argument tells which exit was taken: 0 stale failure, 1 stale success, 2
            // mask rejected, 3 OCR start failed.
            service.postToPipeline(new OcrBranchTask(this, target, 1));
            return;
        }
        HardwareBuffer hardwareBuffer = null;
        Bitmap hardwareBitmap = null;
        Bitmap copiedBitmap = null;
        long successTimeMs = SystemClock.elapsedRealtime();
        service.captureStatuses.put(target.id, "screenshot_completed");
        DiagnosticsLog.logEvent(service, "pipeline", "screenshot_completed", "package=" + packageName + ";requestId=" + requestId + ";generation=" + generation + ";durationMs=" + Math.max(0L, successTimeMs - startTimeMs));
        hardwareBuffer = screenshot == null ? null : screenshot.getHardwareBuffer();
        try {
            if (hardwareBuffer != null) {
                // The buffer and the wrapping bitmap are released in the finally block below. The
                // ARGB_8888 software copy is the only bitmap that outlives them.
                hardwareBitmap = Bitmap.wrapHardwareBuffer(hardwareBuffer, screenshot.getColorSpace());
            }
            if (hardwareBitmap != null) {
                copiedBitmap = hardwareBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
        } catch (RuntimeException exception) {
            android.util.Log.w("Atlas.Overfly", "[OVERFLY] Screenshot buffer unavailable: " + exception.getClass().getSimpleName());
        } finally {
            // This runs on every path, including exceptions. The copy stays valid.
            if (hardwareBitmap != null) hardwareBitmap.recycle();
            if (hardwareBuffer != null) hardwareBuffer.close();
        }
        // This is null when there was no buffer, or when wrapping or copying threw.
        if (copiedBitmap == null) {
            DiagnosticsLog.logEvent(service, "screenshot", "buffer_unavailable", "package=" + packageName + ";requestId=" + requestId);
            service.postToPipeline(new OfferDispatchTask(this, packageName, offerProvider, target, 1));
            return;
        }
        Bitmap bitmap = copiedBitmap;
        Bitmap maskedBitmap = null;
        if (maskConfig != null) {
            try {
                // Cropping happens only for the same window. A different window, or an exception,
                // leaves maskedBitmap null and the capture is dropped.
                if (DriverWindows.isSameWindow(maskConfig)) {
                    maskedBitmap = maskConfig.crop(bitmap, fullFrame);
                }
            } catch (RuntimeException exception) {
                maskedBitmap = null;
            }
            if (maskedBitmap == null) {
                bitmap.recycle();
                service.postToPipeline(new OcrBranchTask(this, target, 2));
                return;
            }
            // The crop may return the same object. Recycling it then would destroy the bitmap
            // being kept.
            if (maskedBitmap != bitmap) bitmap.recycle();
            bitmap = maskedBitmap;
        }
        int sourceHeight = bitmap.getHeight();
        // cropRegion starts as the same Rect object as region, so union and offset below modify it
        // in place. The cached bounds are copied so the cache itself is never changed.
        Rect cropRegion = region;
        if (!fullFrame) {
            // Une com os ultimos limites conhecidos (por pacote no modo tablet).
            Rect peers;
            if (service.tabletMode) {
                Rect packageBounds = (Rect) RectCache.boundsByPackage.get(packageName);
                peers = packageBounds == null ? null : new Rect(packageBounds);
            } else {
                Rect lastBounds = RectCache.lastBounds;
                peers = lastBounds == null ? null : new Rect(lastBounds);
            }
            if (peers != null) {
                if (cropRegion == null) cropRegion = peers;
                else cropRegion.union(peers);
            }
        }
        if (cropRegion != null && maskConfig != null) {
            // Converte a regiao do espaco absoluto (rectCrop) para a escala da imagem mascarada.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Rect spatialRegion = new Rect(cropRegion);
            // intersect overwrites spatialRegion and returns false when there is no overlap. A
            // null region then makes OCR read the whole image.
            if (spatialRegion.intersect(maskConfig.rectCrop)) {
                // Example: rectCrop spans 100..300 (200 px) and the bitmap is 400 px wide, so
                // scaleX is 2. A left edge of 150 maps to (150-100)*2 = 100. Right and bottom use
                // ceil so partial pixels stay inside.
                final float scaleX = (float) width / maskConfig.rectCrop.width();
                final float scaleY = (float) height / maskConfig.rectCrop.height();
                cropRegion = new Rect(
                        (int) ((spatialRegion.left - maskConfig.rectCrop.left) * scaleX),
                        (int) ((spatialRegion.top - maskConfig.rectCrop.top) * scaleY),
                        (int) Math.ceil((spatialRegion.right - maskConfig.rectCrop.left) * scaleX),
                        (int) Math.ceil((spatialRegion.bottom - maskConfig.rectCrop.top) * scaleY));
            } else {
                cropRegion = null;
            }
        }
        Bitmap ocrBitmap;
        boolean perAppCalibration = "inDrive".equalsIgnoreCase(offerProvider);
        // remove returns true only if the package was pending, which consumes the flag. Each
        // pending package gets one calibration pass. The key is lowercased with Locale.ROOT.
        if (!perAppCalibration && service.pendingPackages.remove(packageName.toLowerCase(Locale.ROOT))) {
            perAppCalibration = true;
        }
        if (!perAppCalibration) {
            // The floor of 1 keeps the crop math away from zero sizes.
            int width = Math.max(1, bitmap.getWidth());
            int height = Math.max(1, bitmap.getHeight());
            CropBounds crop;
            // Landscape images keep their full height.
            if (width > height) {
                crop = new CropBounds(0, width, height);
            } else {
                // Descarta uma faixa superior conforme o provedor.
                int top = Math.max(0, Math.min(height - 1, (int) Math.floor(height * ("Uber".equalsIgnoreCase(offerProvider) ? 0.38
                        : "99".equalsIgnoreCase(offerProvider) ? 0.3 : "inDrive".equalsIgnoreCase(offerProvider) ? 0.15 : 0.0))));
                crop = new CropBounds(top, width, height - top);
            }
            int cropY = crop.top;
            int cropWidth = crop.width;
            int cropHeight = crop.height;
            if (cropY == 0 && cropWidth == bitmap.getWidth() && cropHeight == bitmap.getHeight()) {
                ocrBitmap = bitmap;
            } else {
                try {
                    ocrBitmap = Bitmap.createBitmap(bitmap, 0, cropY, cropWidth, cropHeight);
                } catch (RuntimeException exception) {
                    // If cropping fails, the full bitmap is used. The offset below then becomes 0
                    // because the heights match.
                    ocrBitmap = bitmap;
                }
            }
        } else {
            ocrBitmap = bitmap;
        }
        if (cropRegion != null) {
            // Compensa na regiao a faixa superior removida pelo recorte.
            cropRegion.offset(0, -(sourceHeight - ocrBitmap.getHeight()));
        }
        boolean fullCapture = ocrBitmap == bitmap;
        // The source is recycled only when cropping produced a separate bitmap. ocrBitmap is
        // passed on to the OCR tasks.
        if (ocrBitmap != bitmap) bitmap.recycle();
        try {
            long ocrStartMs = SystemClock.elapsedRealtime();
            service.captureStatuses.put(target.id, "ocr_running");
            DiagnosticsLog.logEvent(service, "pipeline", "screenshot_ready", "package=" + packageName + ";requestId=" + requestId + ";durationMs=" + Math.max(0L, ocrStartMs - startTimeMs) + ";fullFrame=" + fullCapture);
            DiagnosticsLog.logEvent(service, "pipeline", "ocr_started", "package=" + packageName + ";requestId=" + requestId + ";generation=" + generation);
            OfferData streamingOffer = (OfferData) service.identityByRequest.get(requestId);
            OfferListener captureListener = (OfferListener) service.evidenceByRequest.get(requestId);
            // Only the provider matched here goes through OcrRequest with the region. All others
            // run the recognizer on the whole bitmap.
            OcrRequest ocrRequest = "inDrive".equalsIgnoreCase(offerProvider)
                    ? new OcrRequest(service.textRecognizer, ocrBitmap, cropRegion, "accessibility-ocr-indrive", service.backgroundExecutor)
                    : null;
            OcrResult ocrResult = ocrRequest == null ? service.textRecognizer.process(ImageInput.fromBitmap(ocrBitmap)) : (OcrResult) ocrRequest.result;
            ocrResult.addOnSuccessListener(service.backgroundExecutor, new OcrParseTask(this, packageName, requestId, ocrRequest, cropRegion, ocrBitmap, offerProvider, streamingOffer, target, startTimeMs, successTimeMs, ocrStartMs, fullCapture));
            CallbackTask failureTask = new CallbackTask(service.backgroundExecutor, new OcrResultHandler(this, streamingOffer, requestId, packageName, ocrBitmap, captureListener, offerProvider, target));
            ocrResult.listenerQueue.enqueue(failureTask);
            ocrResult.notifyListeners();
        } catch (RuntimeException exception) {
            android.util.Log.w("Atlas.Overfly", "[OVERFLY] OCR start failed: " + exception.getClass().getSimpleName());
            OfferData fallbackOffer = (OfferData) service.identityByRequest.get(requestId);
            // The bitmap is cached before recycling, and only when an offer is known for this
            // request.
            if (fallbackOffer != null) service.cacheScreenshot(requestId, ocrBitmap, (OfferListener) service.evidenceByRequest.get(requestId), fallbackOffer, packageName);
            // This is skipped if the bitmap was already recycled.
            if (!ocrBitmap.isRecycled()) ocrBitmap.recycle();
            service.postToPipeline(new OcrBranchTask(this, target, 3));
        }
    }

    @Override
    public void onFailure(int errorCode) {
        if (!service.isCaptureCurrent(target, "failure_" + errorCode)) {
            service.postToPipeline(new OcrBranchTask(this, target, 0));
            return;
        }
        // An interval that is too short is logged under its own event name. All other codes share
        // one name.
        DiagnosticsLog.logEvent(service, "screenshot", errorCode == AccessibilityService.ERROR_TAKE_SCREENSHOT_INTERVAL_TIME_SHORT ? "interval_too_short" : "android_failure", "code=" + errorCode + ";package=" + packageName + ";requestId=" + requestId + ";generation=" + generation);
        android.util.Log.w("Atlas.Overfly", "[OVERFLY] Screenshot failed code=" + errorCode);
        service.postToPipeline(new OfferDispatchTask(this, packageName, offerProvider, target, 0));
    }
}
