/*
 * Runs one of two background jobs for a tracked ride offer, chosen by which constructor built the
 * task. The job whose constructor takes criteriaVersion second (kind 0) rebuilds the "last ride"
 * notification card from the offer and its local metrics. It posts only while the account,
 * tracking, settings, premium and notification checks all pass, and only when the displayed
 * content has changed. The other job (kind 1) fetches a remote evaluation and logs how it compares
 * with the local metrics. It may trigger a criteria sync and then publishes the offer at most once
 * per token. Both jobs reread service.offerTracker, so an offer dropped in the meantime is left
 * alone.
 */
package app.overlay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import b2.T3_2;

import app.component.CacheKey;
import api.ApiClient;
import camera.video.VideoSurfaceHolder;

import br.com.obrevex.copilot.MainActivity;
import br.com.obrevex.copilot.OfferNotificationService;
import br.com.obrevex.copilot.R;

import i0.e_2;
import i0.g_2;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Every field is final and set once by a constructor, so a task holds one snapshot of key, offer,
 * metrics and version, and running it twice acts on the same snapshot.
 */
public final class OfferNotificationTask2 implements Runnable {
    /**
     * 0 selects the notification card job and any other value the remote evaluation; the
     * constructors only ever set 0 or 1.
     */
    public final int kind;
    public final OfferNotificationService service;
    public final OfferData offerDetails;
    public final MetricData metrics;
    public final CacheKey cacheKey;
    /**
     * In the card job this must equal the hash of the active account's id or nothing is posted;
     * the remote job logs it as the local criteria version.
     */
    public final String criteriaVersion;

    /**
     * Differs from the other constructor only in argument order and in setting kind to 1, so
     * putting criteriaVersion last instead of second selects the remote evaluation job.
     */
    public OfferNotificationTask2(OfferNotificationService service, CacheKey cacheKey, OfferData offerDetails, MetricData metrics, String criteriaVersion) {
        this.kind = 1;
        this.service = service;
        this.cacheKey = cacheKey;
        this.offerDetails = offerDetails;
        this.metrics = metrics;
        this.criteriaVersion = criteriaVersion;
    }

    public OfferNotificationTask2(OfferNotificationService service, String criteriaVersion, CacheKey cacheKey, OfferData offerDetails, MetricData metrics) {
        this.kind = 0;
        this.service = service;
        this.criteriaVersion = criteriaVersion;
        this.cacheKey = cacheKey;
        this.offerDetails = offerDetails;
        this.metrics = metrics;
    }

    /**
     * Posts or refreshes the last-offer card. Each guard below returns silently when it fails, so
     * a missing card usually means a check did not pass rather than an error.
     */
    private void updateLastOfferCard() {
        OfferNotificationService service = this.service;
        String criteriaVersion = this.criteriaVersion;
        CacheKey cacheKey = this.cacheKey;
        OfferData offer = this.offerDetails;
        MetricData metrics = this.metrics;
        int stateVersion = OfferNotificationService.stateVersion;
        // An account switch after the offer arrived makes this comparison fail and leaves the card
        // untouched.
        if (criteriaVersion.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(service)))) {
            VideoSurfaceHolder videoSurfaceHolder = service.offerTracker;
            // The tracker must still hold this key and the service must still see it as the active
            // offer, so a dropped or superseded offer gets no card.
            if (videoSurfaceHolder.contains(cacheKey)) {
                if (service.isActiveOffer(cacheKey)) {
                    String offerId = (String) cacheKey.offerId;
                    // Serializes card updates across concurrent tasks and any other code that
                    // locks CopilotHelper.class, so the compare and write of the stored signature
                    // are not interleaved.
                    synchronized (CopilotHelper.class) {
                        try {
                            // Settings are reloaded on each run; the bubble option, a valid hash
                            // equal to the active account hash, and the copilot switch must all
                            // hold.
                            if (new OverflyStore(service, 0).loadOverflyConfig().bubbleEnabled && AccountContext.isValidHash(criteriaVersion) && criteriaVersion.equals(AccountContext.getActiveAccountHash(service)) && CopilotHelper.isCopilotEnabled(service)) {
                                if (PremiumAccess.isPremium(service)) {
                                    // A null offer or metrics, an empty offer id, an incomplete
                                    // offer or metrics that are not isGood all end the task here.
                                    if (!offerId.isEmpty() && offer != null && offer.isComplete() && metrics != null && metrics.isGood()) {
                                        int sdkInt = Build.VERSION.SDK_INT;
                                        // From API 33, a nonzero result from T3_2.a for
                                        // POST_NOTIFICATIONS ends the task before any channel is
                                        // touched.
                                        if (sdkInt >= 33 && T3_2.a(service, "android.permission.POST_NOTIFICATIONS") != 0) {
                                            return;
                                        }
                                        NotificationManager notificationManager = (NotificationManager) service.getSystemService(NotificationManager.class);
                                        if (notificationManager != null && notificationManager.areNotificationsEnabled()) {
                                            // The older last-offer channel is read only to honour
                                            // its settings: if it exists with importance 0, no
                                            // card is made.
                                            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("obrevex_last_offer");
                                            if (notificationChannel != null && notificationChannel.getImportance() == 0) {
                                                return;
                                            }
                                            // Carries a user-chosen importance from the old
                                            // channel over to the card channel on API 29 and up,
                                            // otherwise uses 3. For example, an old channel the
                                            // user set to 2 gives a card channel of 2, and an
                                            // untouched or absent one gives 3.
                                            int importance = (notificationChannel == null || sdkInt < 29 || !notificationChannel.hasUserSetImportance()) ? 3 : notificationChannel.getImportance();
                                            NotificationChannel cardChannel = new NotificationChannel("obrevex_last_offer_card_v2", "Última corrida do Copiloto", importance);
                                            cardChannel.setDescription("Resumo da última oferta e acesso ao embarque e destino no Maps.");
                                            cardChannel.setShowBadge(false);
                                            cardChannel.enableVibration(false);
                                            cardChannel.setSound(null, null);
                                            cardChannel.setLockscreenVisibility(0);
                                            // Called on every run with the same id, so the channel
                                            // is re-registered rather than duplicated.
                                            notificationManager.createNotificationChannel(cardChannel);
                                            // Reads the registered channel back instead of using
                                            // cardChannel, so an importance of 0 already held by
                                            // the system for this id stops the post.
                                            if (notificationManager.getNotificationChannel("obrevex_last_offer_card_v2").getImportance() != 0) {
                                                // An empty cleaned title shows the fallback text and
                                                // also suppresses the matching map action further
                                                // down.
                                                String pickup = CopilotHelper.cleanTitle(offer.origin);
                                                String destination = CopilotHelper.cleanTitle(offer.destination);
                                                // Used both as the collapsed text and as the first
                                                // line of details: platform, fare from
                                                // metrics.level, minutes and kilometres.
                                                String summary = offer.platform + " · " + CopilotHelper.formatCurrency(metrics.level) + " · " + offer.totalDurationMinutes() + " min · " + CopilotHelper.formatNumber(offer.totalDistanceKm(), 1) + " km";
                                                // metrics.count is labelled per hour and
                                                // metrics.total per kilometre; the expanded view
                                                // below uses the same mapping, so change both
                                                // together.
                                                StringBuilder metricsBuilder = new StringBuilder("R$/hora: ");
                                                metricsBuilder.append(CopilotHelper.formatCents(metrics.count));
                                                metricsBuilder.append("  ·  R$/km: ");
                                                metricsBuilder.append(CopilotHelper.formatCents(metrics.total));
                                                metricsBuilder.append("  ·  Nota: ");
                                                Double rating = metrics.ratio;
                                                metricsBuilder.append(rating == null ? "—" : CopilotHelper.formatNumber(rating.doubleValue(), 2));
                                                String metricsLine = metricsBuilder.toString();
                                                StringBuilder detailsBuilder = new StringBuilder();
                                                detailsBuilder.append(summary);
                                                detailsBuilder.append("\n");
                                                detailsBuilder.append(metricsLine);
                                                detailsBuilder.append("\nEmbarque: ");
                                                detailsBuilder.append(pickup.isEmpty() ? "Não identificado nesta oferta" : pickup);
                                                detailsBuilder.append("\nDestino: ");
                                                detailsBuilder.append(destination.isEmpty() ? "Não identificado nesta oferta" : destination);
                                                String details = detailsBuilder.toString();
                                                SharedPreferences sharedPreferences = service.getApplicationContext().getSharedPreferences("obrevex_last_offer_maps", 0);
                                                // Covers the account, the offer id and every
                                                // displayed line, so any change in the shown text
                                                // produces a new signature while a repeat of
                                                // identical content is skipped.
                                                String signature = "card-v2\n" + criteriaVersion + "\n" + offerId + "\n" + details;
                                                // On first use the stored value defaults to empty,
                                                // which never equals a signature beginning with
                                                // card-v2, so the first qualifying run always posts.
                                                if (!signature.equals(sharedPreferences.getString("signature", ""))) {
                                                    // Keep the original receive time while the same offer is being refreshed.
                                                    long receivedAt = criteriaVersion.equals(sharedPreferences.getString("scope", "")) && offerId.equals(sharedPreferences.getString("offer", "")) ? sharedPreferences.getLong("received_at", System.currentTimeMillis()) : System.currentTimeMillis();
                                                    // Written before the card is built, so these values
                                                    // are saved even if a later step throws and no card
                                                    // appears.
                                                    sharedPreferences.edit().putString("scope", criteriaVersion).putString("offer", offerId).putString("pickup", pickup).putString("destination", destination).putLong("received_at", receivedAt).apply();
                                                    // Same request code and same explicit intent on
                                                    // every run, so the system matches it to one
                                                    // PendingIntent rather than creating new ones.
                                                    PendingIntent contentIntent = PendingIntent.getActivity(service, 4938, new Intent(service, MainActivity.class).setAction("br.com.obrevex.copilot.teste.copilot.OPEN").addFlags(603979776), 201326592);
                                                    // Shown instead of the card on a locked screen.
                                                    e_2 publicBuilder = new e_2(service, "obrevex_last_offer_card_v2");
                                                    publicBuilder.y.icon = R.drawable.ic_stat_copilot;
                                                    publicBuilder.e = e_2.c("Última corrida do Copiloto");
                                                    publicBuilder.f = e_2.c("Desbloqueie para consultar os endereços.");
                                                    Notification publicNotification = publicBuilder.b();
                                                    // Collapsed layout: the title joins platform and
                                                    // fare, and the chip shows duration and distance.
                                                    RemoteViews compactViews = new RemoteViews(service.getPackageName(), R.layout.notification_offer_compact);
                                                    compactViews.setTextViewText(R.id.offerTitle, offer.platform + " · " + CopilotHelper.formatCurrency(metrics.level));
                                                    StringBuilder compactLine = new StringBuilder();
                                                    compactLine.append(offer.totalDurationMinutes());
                                                    compactLine.append(" min · ");
                                                    compactLine.append(CopilotHelper.formatNumber(offer.totalDistanceKm(), 1));
                                                    compactLine.append(" km");
                                                    compactViews.setTextViewText(R.id.distanceChip, compactLine.toString());
                                                    // The expanded layout puts the fare alone in the
                                                    // title and moves the platform into the chip line;
                                                    // pickup and destination use shorter fallbacks than
                                                    // in details.
                                                    RemoteViews expandedViews = new RemoteViews(service.getPackageName(), R.layout.notification_offer_expanded);
                                                    expandedViews.setTextViewText(R.id.offerTitle, CopilotHelper.formatCurrency(metrics.level));
                                                    StringBuilder expandedLine = new StringBuilder();
                                                    expandedLine.append(offer.platform);
                                                    expandedLine.append(" · ");
                                                    expandedLine.append(offer.totalDurationMinutes());
                                                    expandedLine.append(" min · ");
                                                    expandedLine.append(CopilotHelper.formatNumber(offer.totalDistanceKm().doubleValue(), 1));
                                                    expandedLine.append(" km");
                                                    expandedViews.setTextViewText(R.id.distanceChip, expandedLine.toString());
                                                    expandedViews.setTextViewText(R.id.perKmText, CopilotHelper.formatCents(metrics.total));
                                                    expandedViews.setTextViewText(R.id.perHourText, CopilotHelper.formatCents(metrics.count));
                                                    Double expandedRating = metrics.ratio;
                                                    expandedViews.setTextViewText(R.id.ratingText, expandedRating == null ? "—" : CopilotHelper.formatNumber(expandedRating.doubleValue(), 2));
                                                    expandedViews.setTextViewText(R.id.pickupText, pickup.isEmpty() ? "Não identificado" : pickup);
                                                    expandedViews.setTextViewText(R.id.destinationText, destination.isEmpty() ? "Não identificado" : destination);
                                                    e_2 builder = new e_2(service, "obrevex_last_offer_card_v2");
                                                    builder.y.icon = R.drawable.ic_stat_copilot;
                                                    builder.e(service.getColor(R.color.brand_primary));
                                                    builder.e = e_2.c("Última corrida · " + offer.platform);
                                                    builder.p();
                                                    builder.f = e_2.c(summary);
                                                    builder.o(new g_2());
                                                    builder.h(compactViews);
                                                    builder.g(expandedViews);
                                                    builder.q(receivedAt);
                                                    builder.n();
                                                    builder.f(contentIntent);
                                                    builder.d();
                                                    builder.k();
                                                    builder.i();
                                                    builder.l();
                                                    builder.m(publicNotification);
                                                    // A map action appears only for a known address;
                                                    // each PendingIntent is built from the account hash,
                                                    // the offer id and which end of the ride it opens.
                                                    if (!pickup.isEmpty()) {
                                                        builder.a(R.drawable.ic_priority_ignore, CopilotHelper.createOfferMapPendingIntent(service, criteriaVersion, offerId, "pickup"), "Ver embarque");
                                                    }
                                                    if (!destination.isEmpty()) {
                                                        builder.a(R.drawable.ic_priority_ignore, CopilotHelper.createOfferMapPendingIntent(service, criteriaVersion, offerId, "destination"), "Ver destino");
                                                    }
                                                    // Fixed id 4935, so each post replaces the previous
                                                    // card instead of adding another.
                                                    notificationManager.notify(4935, builder.b());
                                                    // Saved only after notify returns; if anything above
                                                    // throws, the old signature stays and the next run
                                                    // tries again.
                                                    sharedPreferences.edit().putString("signature", signature).apply();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached after posting, after a skipped repeat and after any failed
                            // check alike.
                            return;
                        } catch (RuntimeException runtimeException) {
                            // The card is best-effort; failures are ignored.
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        // The card job needs no catch here because updateLastOfferCard swallows its own
        // RuntimeExceptions; the remote job catches everything itself.
        switch (this.kind) {
            case 0:
                updateLastOfferCard();
                return;
            default:
                OfferData offer = this.offerDetails;
                CacheKey cacheKey = this.cacheKey;
                MetricData metricData = this.metrics;
                OfferNotificationService service = this.service;
                VideoSurfaceHolder videoSurfaceHolder = service.offerTracker;
                // The network call runs on the calling thread; any exception lands in the catch
                // below, which records only the exception's class name.
                try {
                    ApiClient client = new ApiClient(service, 21);
                    String mapsBase = ApiClient.normalizeBaseUrl("https://service.example");
                    String token = client.getCookie();
                    // Evaluates the same offer remotely, using the session cookie as the token.
                    MetricData remote = CommunityApi.evaluate(mapsBase, token, offer);
                    // Rechecked after the network call: if the tracker dropped the key meanwhile,
                    // the result is only logged as stale and nothing is published.
                    if (videoSurfaceHolder.contains(cacheKey)) {
                        DiagnosticsLog.logEvaluation(service, "remote_evaluation", offer, remote);
                        // Codes as handled here: 3 is logged as a divergence at the same criteria
                        // version, 2 or 4 as a version mismatch that triggers a remote config
                        // sync, and any other value as parity.
                        int compareAccounts = AccountContext.compareAccounts(metricData, remote);
                        String extra = remote.extra;
                        // A null extra becomes empty and is used only in the mismatch log.
                        String remoteVersion = extra == null ? "" : extra;
                        String localVersion = this.criteriaVersion;
                        if (compareAccounts == 3) {
                            // Absent local metrics are written as the text null, so building this
                            // log line does not fail.
                            DiagnosticsLog.logEvent(service, "remote_evaluation", "decision_divergence_same_version", "token=" + cacheKey.token() + ";criteriaVersion=" + localVersion + ";local=" + (metricData == null ? "null" : metricData.status) + ";remote=" + remote.status);
                            Log.e("RideApp.Overfly", "[OVERFLY] DECISION_DIVERGENCE_SAME_VERSION token=" + cacheKey.token() + " criteriaVersion=" + localVersion);
                        } else if (compareAccounts == 2 || compareAccounts == 4) {
                            DiagnosticsLog.logEvent(service, "remote_evaluation", "criteria_version_mismatch", "token=" + cacheKey.token() + ";local=" + localVersion + ";remote=" + remoteVersion);
                            service.criteriaProvider.syncRemoteConfig();
                        } else {
                            DiagnosticsLog.logEvent(service, "remote_evaluation", "parity_confirmed", "token=" + cacheKey.token() + ";criteriaVersion=" + localVersion);
                        }
                        // Checked again after the logging and the config sync, which can take
                        // time.
                        if (videoSurfaceHolder.contains(cacheKey)) {
                            String offerKey = (String) cacheKey.offerKey;
                            String offerToken = cacheKey.token();
                            ConcurrentHashMap stagedOffers = service.stagedOffers;
                            // putIfAbsent returns null for a new key, so the first token
                            // publishes. Example: key K is staged with A; token B gets A back,
                            // differs, and replace(K, A, B) succeeds, so B publishes; a later run
                            // with B finds B and skips. If two tasks race with B, only one replace
                            // wins.
                            String staged = (String) stagedOffers.putIfAbsent(offerKey, offerToken);
                            // Publish each token only once per offer key.
                            if (staged == null || (!staged.equals(offerToken) && stagedOffers.replace(offerKey, staged, offerToken))) {
                                // Receives the same base URL and token used for the evaluation.
                                service.publishOffer(cacheKey, mapsBase, token, offer);
                            }
                        }
                    } else {
                        DiagnosticsLog.logEvent(service, "remote_evaluation", "stale_ignored", "token=" + cacheKey.token());
                    }
                    return;
                } catch (Exception e) {
                    // Nothing is staged on failure, so a later task with the same token can still
                    // publish.
                    DiagnosticsLog.logEvent(service, "remote_evaluation", "failed", "token=" + cacheKey.token() + ";error=" + e.getClass().getSimpleName());
                    Log.w("RideApp.Overfly", "[OVERFLY] API não confirmou a oferta: ".concat(e.getClass().getSimpleName()));
                    return;
                }
        }
    }
}
