/*
 * When b receives a task, it first hands the screenshot to the service's cache if an offer is
 * attached. Then, when task.h() returns false, it logs an ocr failure naming the class of
 * task.e(), or "unknown", and posts a DispatchTask built from the same owner, offer, source, label
 * and meta to the service's pipeline. The bitmap is recycled as the last step.
 */
package app.overlay;

import android.graphics.Bitmap;

import br.com.obrevex.copilot.OfferAccessibilityService;

import g2.c_2;
import g2.k_2;

public final class OcrResultHandler implements c_2 {

    public final ScreenshotCallback owner;

    public final OfferData offer;

    public final long requestedAt;

    public final String source;

    public final Bitmap bitmap;

    public final OfferListener detections;

    public final String label;

    public final CellDetails meta;

    public OcrResultHandler(
            ScreenshotCallback owner,
            OfferData offer,
            long requestedAt,
            String source,
            Bitmap bitmap,
            OfferListener detections,
            String label,
            CellDetails meta
    ) {
        this.owner = owner;
        this.offer = offer;
        this.requestedAt = requestedAt;
        this.source = source;
        this.bitmap = bitmap;
        this.detections = detections;
        this.label = label;
        this.meta = meta;
    }

    @Override
    public void b(k_2 task) {
        ScreenshotCallback owner = this.owner;
        OfferData offer = this.offer;
        String source = this.source;
        Bitmap bitmap = this.bitmap;

        // With a null offer nothing is cached, but the failure path below still runs and passes
        // that null offer on.
        if (offer != null) {
            OfferAccessibilityService service = owner.service;
            service.cacheScreenshot(requestedAt, bitmap, detections, offer, source);
        }

        if (!task.h()) {
            DiagnosticsLog.logEvent(
                    owner.service,
                    "ocr",
                    "failed",
                    task.e() == null ? "unknown" : task.e().getClass().getSimpleName()
            );

            owner.service.postToPipeline(
                    new DispatchTask(owner, offer, source, label, meta)
            );
        }

        if (!bitmap.isRecycled()) bitmap.recycle();
    }

}
