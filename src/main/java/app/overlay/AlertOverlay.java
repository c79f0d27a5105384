package app.overlay;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.obrevex.copilot.CommunityDemoService;
import br.com.obrevex.copilot.CommunityMonitorService;

import org.json.JSONObject;

/**
 * Cartão flutuante do monitor de áreas (e do simulador): título, detalhe, distância e a seta que
 * aponta para a área. Tocar na seta pausa ou retoma os alertas. Cada estado publicado substitui o
 * anterior; sem permissão de sobreposição nada é mostrado.
 */
public final class AlertOverlay {
    private static final int INSIDE_COLOR = -14125594;
    private static final int OUTSIDE_COLOR = -2153659;

    public final Service service;
    public final boolean simulation;
    public final WindowManager windowManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public LinearLayout card;
    public TextView titleView;
    public TextView detailView;
    public TextView distanceView;
    public ArrowView arrowView;
    public boolean shown;
    public volatile JSONObject lastState = new JSONObject();

    public AlertOverlay(Service service, boolean simulation) {
        this.service = service;
        this.simulation = simulation;
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Mostra o estado; chamadas de outras threads são levadas à thread principal. */
    public final void update(JSONObject state) {
        if (state == null) return;
        lastState = state;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            render(state);
        } else {
            handler.post(() -> render(state));
        }
    }

    public final void hide() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::hide);
            return;
        }
        if (shown && card != null) {
            try {
                windowManager.removeView(card);
            } catch (RuntimeException ignored) {
                // best-effort
            }
        }
        shown = false;
    }

    public final void render(JSONObject state) {
        if (!Settings.canDrawOverlays(service) || windowManager == null) return;
        if (card == null) build();
        String phase = state.optString("phase", "waiting");
        boolean inside = "inside".equals(phase);
        boolean muted = simulation ? state.optBoolean("paused") : CommunityMonitorService.isPaused();
        titleView.setText(state.optString("title", ""));
        String detail = state.optString("detail", "");
        detailView.setText(muted ? detail + (detail.isEmpty() ? "" : " · ") + "Alertas pausados" : detail);
        if (state.has("distance") && !inside) {
            distanceView.setText(state.optLong("distance") + " m");
            distanceView.setVisibility(View.VISIBLE);
        } else {
            distanceView.setVisibility(View.GONE);
        }
        boolean direction = state.optBoolean("direction");
        arrowView.setVisibility(direction || inside ? View.VISIBLE : View.GONE);
        arrowView.animateTo(inside ? INSIDE_COLOR : OUTSIDE_COLOR, (float) state.optDouble("angle", 0.0d), direction);
        arrowView.setAlpha(muted ? 0.5f : 1f);
        if (!shown) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.y = dp(24);
            try {
                windowManager.addView(card, params);
                shown = true;
            } catch (RuntimeException ignored) {
                // best-effort
            }
        }
    }

    public final void build() {
        card = new LinearLayout(service);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(dp(14), dp(10), dp(14), dp(10));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xEE111111);
        background.setCornerRadius(dp(18));
        card.setBackground(background);
        arrowView = new ArrowView(service);
        arrowView.setContentDescription("Pausar ou retomar alertas");
        arrowView.setOnClickListener(view -> togglePause());
        card.addView(arrowView, new LinearLayout.LayoutParams(dp(44), dp(44)));
        LinearLayout texts = new LinearLayout(service);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(10), 0, 0, 0);
        titleView = new TextView(service);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(15);
        detailView = new TextView(service);
        detailView.setTextColor(0xFFB8B2AC);
        detailView.setTextSize(12);
        distanceView = new TextView(service);
        distanceView.setTextColor(0xFFFF9A24);
        distanceView.setTextSize(13);
        texts.addView(titleView);
        texts.addView(distanceView);
        texts.addView(detailView);
        card.addView(texts, new LinearLayout.LayoutParams(dp(240), LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** O monitor alterna a pausa; o simulador recebe pausar ou retomar. */
    public final void togglePause() {
        if (!simulation) {
            CommunityMonitorService.togglePause();
            return;
        }
        try {
            service.startService(new Intent(service, CommunityDemoService.class).setAction(
                    lastState.optBoolean("paused") ? CommunityDemoService.ACTION_RESUME : CommunityDemoService.ACTION_PAUSE));
        } catch (RuntimeException ignored) {
            // best-effort
        }
    }

    public final int dp(int value) {
        return Math.round(value * service.getResources().getDisplayMetrics().density);
    }
}
