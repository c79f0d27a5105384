/*
 * Routes broadcast intents for OfferNotificationService by the kind given at construction, so one
 * class backs several receivers. Kind 0 answers offer-state requests and arming, 1 takes offer
 * evidence and parsed offers from intents whose actions name accessibility, 2 reacts to the
 * Copilot being switched on or off, 3 to a change of account, 4 to presentation or risk-setting
 * changes, and any other kind to driver-window changes. Each branch ignores null intents and other
 * actions, and several also ignore intents while the Copilot is inactive. Some work is posted to
 * the service's worker or main handler as tasks; other branches call service methods directly.
 */
package app.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import app.camera.ComponentHolder;
import app.component.CacheKey;

import br.com.obrevex.copilot.OfferNotificationService;

import java.util.Locale;

public final class CopilotBroadcastReceiver extends BroadcastReceiver {
    /**
     * Values 0 to 4 have their own case; every other value falls to the driver-window branch.
     */
    public final int kind;
    public final OfferNotificationService service;
    public CopilotBroadcastReceiver(OfferNotificationService offerNotificationService, int i) {
        super();
        this.kind = i;
        this.service = offerNotificationService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Double valueOf;
        Double d;
        Double d2;
        Integer valueOf2;
        Integer valueOf3;
        switch (kind) {
            case 0:
                if (intent != null) {
                    // A state request is answered by posting OfferNotificationTask3 with code 10
                    // to the main handler.
                    if ("br.com.obrevex.copilot.teste.REQUEST_CURRENT_OFFER_STATE".equals(intent.getAction())) {
                        this.service.mainHandler.post(new OfferNotificationTask3(this.service, 10));
                        break;
                    } else if ("br.com.obrevex.copilot.teste.ARM_OVERFLY_FOR_COPILOT".equals(intent.getAction()) &&
                            CopilotHelper.isCopilotActive(this.service)) {
                        this.service.startScan();
                        this.service.scanActiveNotifications();
                        break;
                    }
                }
                break;
            case 1:
                if (intent != null) {
                    if ("br.com.obrevex.copilot.teste.ACCESSIBILITY_NEGATIVE_EVIDENCE".equals(intent.getAction())) {
                        // Negative evidence: the package to rescan and an optional reason name,
                        // mapped to a code below.
                        String stringExtra = intent.getStringExtra("rescan_package");
                        String stringExtra2 = intent.getStringExtra("negative_reason");
                        int i = OfferNotificationService.stateVersion;
                        // Unknown or missing reasons fall back to code 14
                        int i2 = 14;
                        if (stringExtra2 != null && !stringExtra2.trim().isEmpty()) {
                            try {
                                // The reason is trimmed and upper-cased with Locale.ROOT, so the
                                // mapping does not depend on the device language; a name the
                                // mapping rejects with IllegalArgumentException keeps code 14.
                                i2 = com.google.android.gms.internal.play_billing.L0_2.o(stringExtra2.trim().toUpperCase(Locale.ROOT));
                            } catch (IllegalArgumentException unused) {
                            }
                        }
                        String stringExtra3 = intent.getStringExtra("offer_token");
                        // Missing numeric extras default to 0.
                        int intExtra = intent.getIntExtra("ocr_empty_frames", 0);
                        long longExtra = intent.getLongExtra("capture_sequence", 0L);
                        long longExtra2 = intent.getLongExtra("first_no_offer_frame_at", 0L);
                        // Only packages OfferParser recognises are recorded; the task gets the
                        // reason code, empty-frame count, token, package, capture sequence, first
                        // no-offer time and an empty string. Unknown packages fall through and are
                        // dropped.
                        if (OfferParser.isKnownApp(stringExtra)) {
                            this.service.postToWorker(new OfferRecordTask(this.service, i2, intExtra, stringExtra3, stringExtra, longExtra,
                                    longExtra2, ""));
                            break;
                        }
                    } else if ("br.com.obrevex.copilot.teste.ACCESSIBILITY_OFFER_EVIDENCE".equals(intent.getAction())) {
                        int i3 = OfferNotificationService.stateVersion;
                        String stringExtra4 = intent.getStringExtra("rescan_package");
                        String stringExtra5 = intent.getStringExtra("offer_token");
                        String stringExtra6 = intent.getStringExtra("evidence_type");
                        long longExtra3 = intent.getLongExtra("capture_sequence", 0L);
                        // Positive evidence needs a known package and a non-null offer_token; the
                        // whole intent is passed to the task as well.
                        if (OfferParser.isKnownApp(stringExtra4) && stringExtra5 != null) {
                            this.service.postToWorker(new OfferNotificationTask4(this.service, stringExtra4, stringExtra5, longExtra3,
                                    stringExtra6, intent));
                            break;
                        }
                    } else if ("br.com.obrevex.copilot.teste.ACCESSIBILITY_OFFER".equals(intent.getAction()) &&
                            CopilotHelper.isCopilotActive(this.service)) {
                        // A parsed offer is used only while the Copilot is active, when
                        // lookupAppName returns a name for the source package and value_cents is
                        // present; otherwise nothing happens.
                        String stringExtra7 = intent.getStringExtra("source_package");
                        String strLookupAppName = OfferParser.lookupAppName(stringExtra7);
                        if (strLookupAppName != null && intent.hasExtra("value_cents")) {
                            int intExtra2 = intent.getIntExtra("value_cents", 0);
                            // Each optional extra becomes null when absent rather than 0, so a
                            // missing distance or duration is not taken as a real zero.
                            if (intent.hasExtra("distance_km")) {
                                valueOf = Double.valueOf(intent.getDoubleExtra("distance_km", 0.0d));
                            } else {
                                valueOf = null;
                            }
                            if (intent.hasExtra("duration_minutes")) {
                                valueOf3 = Integer.valueOf(intent.getIntExtra("duration_minutes", 0));
                            } else {
                                valueOf3 = null;
                            }
                            if (intent.hasExtra("pickup_distance_km")) {
                                d = Double.valueOf(intent.getDoubleExtra("pickup_distance_km", 0.0d));
                            } else {
                                d = null;
                            }
                            if (intent.hasExtra("trip_distance_km")) {
                                d2 = Double.valueOf(intent.getDoubleExtra("trip_distance_km", 0.0d));
                            } else {
                                d2 = null;
                            }
                            if (intent.hasExtra("pickup_duration_minutes")) {
                                valueOf2 = Integer.valueOf(intent.getIntExtra("pickup_duration_minutes", 0));
                            } else {
                                valueOf2 = null;
                            }
                            Integer valueOf4 = intent.hasExtra("trip_duration_minutes") ? Integer.valueOf(intent.getIntExtra("trip_duration_minutes", 0)) : null;
                            Double valueOf5 = intent.hasExtra("rating") ? Double.valueOf(intent.getDoubleExtra("rating", 0.0d)) : null;
                            String stringExtra8 = intent.getStringExtra("source_event_id");
                            String stringExtra9 = intent.getStringExtra("pickup_address");
                            String stringExtra10 = intent.getStringExtra("destination_address");
                            // Only the pickup and trip parts go through the normalize helpers; the
                            // overall distance and duration enter OfferData as read.
                            Double d3 = OfferData.normalizeDistance(d);
                            Double d4 = OfferData.normalizeDistance(d2);
                            Integer num = OfferData.normalizeMinutes(valueOf2);
                            Integer num2 = OfferData.normalizeMinutes(valueOf4);
                            // A blank app name is replaced by "Outra".
                            String str3 = strLookupAppName.trim().isEmpty() ? "Outra" : strLookupAppName;
                            String strCollapseSpaces = OfferData.collapseSpaces(stringExtra9);
                            String strCollapseSpaces2 = OfferData.collapseSpaces(stringExtra10);
                            Integer num3 = intent.hasExtra("ride_stop_count") ? Integer.valueOf(intent.getIntExtra("ride_stop_count", 0)) : null;
                            OfferData offerData = new OfferData(intExtra2, valueOf, valueOf3, d3, d4, num, num2, valueOf5, stringExtra8, str3, strCollapseSpaces, strCollapseSpaces2, num3);
                            // Without source_event_at the event time is now on the
                            // elapsed-realtime clock.
                            long longExtra4 = intent.hasExtra("source_event_at") ? intent.getLongExtra("source_event_at", SystemClock.elapsedRealtime()) : SystemClock.elapsedRealtime();
                            // Timing extras default to -1 when absent; parser_to_pipeline_ms is
                            // preferred and parser_to_main_ms is read only when it is missing; the
                            // capture sequence defaults to 0.
                            CaptureInfo captureInfo = new CaptureInfo(
                                    intent.getLongExtra("capture_started_at", -1L),
                                    intent.getLongExtra("capture_queue_ms", -1L),
                                    intent.getLongExtra("frame_capture_ms", -1L),
                                    intent.getLongExtra("ml_kit_ms", -1L),
                                    intent.hasExtra("parser_to_pipeline_ms") ? intent.getLongExtra("parser_to_pipeline_ms", -1L) : intent.getLongExtra("parser_to_main_ms", -1L),
                                    intent.getLongExtra("capture_sequence", 0L));
                            String stringExtra11 = intent.getStringExtra("offer_token");

                            // The service gets the raw source_package, not the looked-up app name.
                            this.service.onOfferParsed(offerData, stringExtra7, longExtra4, captureInfo, stringExtra11);
                            break;
                        }
                    }
                }
                break;
            case 2:
                if (intent != null && "br.com.obrevex.copilot.teste.COPILOT_STATE_CHANGED".equals(intent.getAction())) {
                    OfferNotificationService offerNotificationService = this.service;
                    // Active: start scanning and pick up notifications already posted; inactive:
                    // post OfferNotificationTask3 with code 8 to the worker.
                    if (CopilotHelper.isCopilotActive(offerNotificationService)) {
                        offerNotificationService.startScan();
                        offerNotificationService.scanActiveNotifications();
                    } else {
                        offerNotificationService.postToWorker(new OfferNotificationTask3(offerNotificationService, 8));
                    }
                }
                break;
            case 3:
                if (intent != null && "br.com.obrevex.copilot.teste.ACCOUNT_CONTEXT_CHANGED".equals(intent.getAction())) {
                    OfferNotificationService offerNotificationService2 = this.service;
                    // Tokens from the previous account are cleared at once, before the code 9 task
                    // runs.
                    offerNotificationService2.activeTokens.clear();
                    OfferNotificationTask3 offerNotificationTask3 = new OfferNotificationTask3(offerNotificationService2, 9);
                    Handler handler = offerNotificationService2.workerHandler;
                    if (handler != null) {
                        // postAtFrontOfQueue puts the task ahead of work already queued on the
                        // worker; with no worker handler it goes to the end of the main handler's
                        // queue.
                        handler.postAtFrontOfQueue(offerNotificationTask3);
                    } else {
                        offerNotificationService2.mainHandler.post(offerNotificationTask3);
                    }
                }
                break;
            case 4:
                if (intent != null) {
                    if ("br.com.obrevex.copilot.teste.PRESENTATION_CHANGED".equals(intent.getAction())) {
                        // Settings are reloaded first; with the bubble turned off the stored
                        // last-offer maps are cleared.
                        AlertSettings alertSettings = this.service.criteriaProvider.loadOverflyConfig();
                        if (!alertSettings.bubbleEnabled) {
                            CopilotHelper.clearLastOfferMaps(this.service);
                        }
                        OfferNotificationService offerNotificationService3 = this.service;
                        // Multi-account mode refreshes every overlay; otherwise only the latest
                        // shown offer is rebound.
                        if (offerNotificationService3.multiAccountMode) {
                            offerNotificationService3.refreshOverlays(false);
                        } else {
                            SessionSnapshot snapshotGetLatestEntry = offerNotificationService3.offerTracker.getLatestEntry();
                            if (snapshotGetLatestEntry.visible && snapshotGetLatestEntry.profile != null) {
                                OfferNotificationService offerNotificationService4 = this.service;
                                CacheKey sessionKey = snapshotGetLatestEntry.settings;
                                // The card is rebound only if it exists, the tracker still holds
                                // the session key, the Copilot is active and the evaluation is
                                // non-null and good; in any other case it is left as is.
                                if (offerNotificationService4.overlayView != null && offerNotificationService4.offerTracker.contains(sessionKey) &&
                                        CopilotHelper.isCopilotActive(this.service)) {
                                    MetricData metricsData = RunEvaluator.evaluate(snapshotGetLatestEntry.profile, alertSettings);
                                    if (metricsData != null && metricsData.isGood()) {
                                        OfferNotificationService offerNotificationService5 = this.service;
                                        CopilotCardView overlayView = offerNotificationService5.overlayView;
                                        OfferData source = snapshotGetLatestEntry.profile;
                                        // The risk alert is rebuilt from a freshly loaded risk
                                        // snapshot and passed through resolveAlert with the
                                        // session key before binding.
                                        overlayView.bind(metricsData, alertSettings, offerNotificationService5.overlayCleaner.resolveAlert(sessionKey,
                                                CommunityHelper.buildRiskAreaAlert(offerNotificationService5.riskContextProvider.loadRiskAlertSnapshot(), source)));
                                        // The card is resized for the new orientation before its
                                        // position is updated.
                                        this.service.resizeOverlayForOrientation(alertSettings.orientation);
                                        this.service.updateOverlayPosition();
                                        break;
                                    }
                                }
                            }
                        }
                    } else if ("br.com.obrevex.copilot.teste.RISK_SETTINGS_CHANGED".equals(intent.getAction())) {
                        // The snapshot is reloaded and the cleaner reset before any alert is
                        // resolved again.
                        this.service.riskSnapshot = this.service.riskContextProvider.loadRiskAlertSnapshot();
                        this.service.overlayCleaner.clear();
                        OfferNotificationService offerNotificationService6 = this.service;
                        if (offerNotificationService6.multiAccountMode) {
                            ComponentHolder componentHolder = offerNotificationService6.driverWindows;
                            if (componentHolder != null) {
                                // In multi-account mode every driver-window overlay is reset
                                // before the overlays are refreshed.
                                componentHolder.resetOverlays();
                            }
                            this.service.refreshOverlays(false);
                        } else {
                            Log.d("Trajetix.Overfly", "[OVERFLY-RISK] Keywords cache refreshed: " + this.service.riskSnapshot.items.size());
                            SessionSnapshot snapshotGetLatestEntry2 = this.service.offerTracker.getLatestEntry();
                            // With an offer visible and a card present, only the card's risk alert
                            // is replaced, built from the reloaded snapshot.
                            if (snapshotGetLatestEntry2.visible && snapshotGetLatestEntry2.profile != null) {
                                OfferNotificationService offerNotificationService7 = this.service;
                                CopilotCardView overlayView2 = offerNotificationService7.overlayView;
                                if (overlayView2 != null) {
                                    OfferData source2 = snapshotGetLatestEntry2.profile;
                                    overlayView2.setRiskAreaAlert(offerNotificationService7.overlayCleaner
                                            .resolveAlert(snapshotGetLatestEntry2.settings, CommunityHelper.buildRiskAreaAlert(offerNotificationService7.riskSnapshot, source2)));
                                    this.service.updateOverlayPosition();
                                    break;
                                }
                            }
                            // No offer is shown: drop any stale risk alert
                            OfferNotificationService offerNotificationService8 = this.service;
                            // Reached when no offer is visible or there is no card view.
                            ComponentHolder componentHolder2 = offerNotificationService8.driverWindows;
                            if (componentHolder2 != null) {
                                componentHolder2.resetOverlays();
                            }
                            offerNotificationService8.overlayCleaner.clear();
                            CopilotCardView overlayView3 = offerNotificationService8.overlayView;
                            if (overlayView3 != null) {
                                overlayView3.setRiskAreaAlert(null);
                                offerNotificationService8.updateOverlayPosition();
                            }
                        }
                    }
                }
                break;
            default:
                OfferNotificationService offerNotificationService9 = this.service;
                // Driver-window changes are handled only in multi-account mode: each window is
                // refreshed, then the overlays.
                if (offerNotificationService9.multiAccountMode && intent != null && "br.com.obrevex.copilot.teste.DRIVER_WINDOWS_CHANGED".equals(intent.getAction())) {
                    ComponentHolder componentHolder3 = offerNotificationService9.driverWindows;
                    if (componentHolder3 != null) {
                        componentHolder3.refreshAll();
                    }
                    offerNotificationService9.refreshOverlays(false);
                    break;
                }
                break;
        }
    }
}
