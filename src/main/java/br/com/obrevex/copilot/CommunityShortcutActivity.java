/*
 * Implements a launcher shortcut that switches community monitoring on. onPostResume checks the
 * scope and consent, sets the enabled flag, starts CommunityMonitorService and then posts a
 * polling task every 60 ms. pollService finishes with success once the service reports monitoring
 * for this account, or with failure after 30 polls, on an invalid scope or when the activity is no
 * longer resumed. complete() runs only once, reverts the flag on failure and always broadcasts the
 * account runtime.
 */
package br.com.obrevex.copilot;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Collections;

import tasks.LongPressTask;

import app.overlay.AccountContext;
import app.overlay.CommunityHelper;
import app.overlay.CopilotGeo;
import app.overlay.PremiumAccess;

/**
 * Atalho que liga o monitoramento local e aguarda o serviço confirmar o
 * escopo da conta; sem confirmação dentro do prazo, o estado é desligado.
 */
public final class CommunityShortcutActivity extends Activity {

    private static final String PRODUCT_PREFS = "community_mapping_v1";
    private static final String EXTRA_SCOPE = "scope";
    private static final String SHORTCUT_ID = "community_monitor";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_CONSENT_AT = "consentAt";
    private static final String KEY_LOCATION_DISCLOSURE_VERSION = "locationDisclosureVersion";
    private static final int LOCATION_DISCLOSURE_VERSION = 1;
    /**
     * 30 polls at 60 ms apart give the service about 1.8 s to confirm before the attempt fails.
     */
    private static final long SYNC_POLL_MS = 60L;
    private static final int SYNC_ATTEMPTS = 30;

    /**
     * started keeps onPostResume from launching twice; finished makes complete() and pollService
     * one-shot.
     */
    public boolean started;
    public boolean finished;
    public boolean resumed;
    public int retries;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String scope = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // scope may be null when the launching intent has no extra; isScopeValid rejects that.
        scope = getIntent().getStringExtra(EXTRA_SCOPE);
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        resumed = true;
        if (started || finished) return;
        // Without a valid scope or consent, complete(false) runs before anything is written or
        // started.
        if (!isScopeValid() || !hasConsent(this)) {
            complete(false);
            return;
        }
        started = true;
        CommunityDemoService.stop(this);
        // The flag is written for the active account's key before the service starts.
        getSharedPreferences(AccountContext.scopedKey(PRODUCT_PREFS,
                AccountContext.getActiveAccountHash(this)), MODE_PRIVATE)
                .edit().putBoolean(KEY_ENABLED, true).apply();
        try {
            startForegroundService(new Intent(this, CommunityMonitorService.class)
                    .putExtra(EXTRA_SCOPE, scope));
            // The first check runs 60 ms later; pollService posts the same LongPressTask form
            // again for each further check.
            mainHandler.postDelayed(new LongPressTask(5, this),
                    SYNC_POLL_MS);
        } catch (RuntimeException submissionError) {
            complete(false);
        }
    }

    @Override
    public final void onPause() {
        resumed = false;
        // Leaving the activity before confirmation counts as failure, so the flag is reverted and
        // the service is stopped.
        if (started && !finished) complete(false);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final void complete(boolean runningSnapshot) {
        if (finished) return;
        finished = true;
        mainHandler.removeCallbacksAndMessages(null);
        // The revert only happens when this scope still matches the active account, so a failure
        // after an account switch leaves the other account's settings alone.
        if (!runningSnapshot && scope != null && scope.equals(
                AccountContext.hashAccountId(
                        AccountContext.getActiveAccountId(this)))) {
            getSharedPreferences(AccountContext.scopedKey(PRODUCT_PREFS,
                    AccountContext.getActiveAccountHash(this)), MODE_PRIVATE)
                    .edit().putBoolean(KEY_ENABLED, false).apply();
            CommunityMonitorService.stop(this);
            Toast.makeText(this, "Não foi possível ligar o mapa. Confira as "
                    + "permissões no Rotamax.", Toast.LENGTH_LONG).show();
        }
        // Runs on both success and failure, before the activity finishes.
        JourneyBubbleService.broadcastAccountRuntime(this);
        finish();
    }

    public final boolean isScopeValid() {
        return scope != null && !scope.isEmpty() && scope.equals(AccountContext.hashAccountId(
                AccountContext.getActiveAccountId(this)))
                && CopilotGeo.isMasterEnabled(this)
                && PremiumAccess.isPremium(this);
    }

    /** Publishes the launcher shortcut for the signed-in account's scope, or removes it (null scope). */
    public static void updateShortcut(Context context, String scope) {
        ShortcutManager shortcuts = context.getSystemService(ShortcutManager.class);
        if (scope == null) {
            shortcuts.removeDynamicShortcuts(Collections.singletonList(SHORTCUT_ID));
            return;
        }
        shortcuts.addDynamicShortcuts(Collections.singletonList(new ShortcutInfo.Builder(context, SHORTCUT_ID)
                .setShortLabel("Área de risco")
                .setLongLabel("Ligar o Copiloto Área de Risco")
                .setIcon(Icon.createWithResource(context, R.drawable.ic_stat_community_mapping))
                .setIntent(new Intent(context, CommunityShortcutActivity.class)
                        .setAction(Intent.ACTION_VIEW).putExtra(EXTRA_SCOPE, scope))
                .build()));
    }

    /**
     * Consent needs a stored disclosure version equal to 1 and overlay permission.
     */
    public static boolean hasConsent(ContextWrapper context) {
        SharedPreferences preferences = CommunityHelper.getPrefs(context);
        long disclosureAt = preferences.getLong(KEY_CONSENT_AT, 0L);
        // If no version key is stored, a positive consentAt makes the default 1, which counts as
        // consent; with no consentAt the default is 0 and the check fails.
        return preferences.getInt(KEY_LOCATION_DISCLOSURE_VERSION,
                disclosureAt > 0L
                        ? LOCATION_DISCLOSURE_VERSION : 0)
                == LOCATION_DISCLOSURE_VERSION
                && CommunityHelper.canShowOverlay(context);
    }

    public static void pollService(CommunityShortcutActivity activity) {
        if (activity.finished) return;
        // The scope is checked again on every poll, so losing premium or switching accounts during
        // the wait ends in failure.
        if (!activity.isScopeValid() || !activity.resumed) {
            activity.complete(false);
            return;
        }
        if (CommunityMonitorService.isMonitoringFor(activity)) {
            activity.complete(true);
            return;
        }
        // retries is incremented before the compare, so the 30th poll fails instead of posting
        // again.
        if (++activity.retries >= SYNC_ATTEMPTS) {
            activity.complete(false);
            return;
        }
        activity.mainHandler.postDelayed(
                new LongPressTask(5, activity),
                SYNC_POLL_MS);
    }
}
