/*
 * Carries one detected offer and its context across a thread hop. The constructor captures the
 * service, offer data, source key, start and end times, capture info and note. run passes them
 * unchanged to OfferNotificationService.processDetectedOffer on whichever thread executes the
 * task. The fields are final, so the values cannot change between posting and running.
 */
package app.overlay;

import br.com.obrevex.copilot.OfferNotificationService;

public final class OfferNotificationTask implements Runnable {
    public final CaptureInfo request;
    public final long startTime;
    public final String sourceKey;
    public final OfferData offer;
    public final long endTime;
    public final String note;
    public final OfferNotificationService service;

    public OfferNotificationTask(OfferNotificationService offerNotificationService, OfferData offerData, String sourceKey, long startTime, long endTime, CaptureInfo captureInfo, String note) {
        this.service = offerNotificationService;
        this.offer = offerData;
        this.sourceKey = sourceKey;
        this.startTime = startTime;
        this.endTime = endTime;
        this.request = captureInfo;
        this.note = note;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int version = OfferNotificationService.stateVersion;
        this.service.processDetectedOffer(this.offer, this.sourceKey, this.startTime, this.endTime, this.request, this.note);
    }
}
