package app.overlay;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obrevex.copilot.CameraPermissionActivity;
import br.com.obrevex.copilot.JourneyBubbleService;
import br.com.obrevex.copilot.R;
import br.com.obrevex.copilot.TripRecordingService;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panel the bubble opens over other apps. It shows one screen at a time in content: "home"
 * (journey, copilot and camera toggles, today's net, the finance menu), a quick entry form
 * ("entry_income", "entry_expense", "entry_km"), "copilot_settings" (built by BackgroundTask kind
 * 8) and "camera_summary". The service fills the state fields and calls showHome; the buttons go
 * through handleAction.
 */
public final class JourneyPanelView extends LinearLayout {
    public final JourneyBubbleService service;
    public final AssetRequestHandler requestHandler;
    public final int textColor = Color.rgb(245, 241, 236);
    public final int mutedColor = Color.rgb(176, 168, 160);
    public final int accentColor = Color.rgb(229, 102, 0);
    public final int backgroundColor = Color.rgb(28, 24, 21);
    public final int dropdownColor = Color.rgb(40, 35, 31);
    public final int checkedColor = Color.rgb(255, 163, 77);
    public final int errorColor = Color.rgb(255, 107, 94);
    public final Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    public final Typeface regularTypeface = Typeface.DEFAULT;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView statusView;
    public final LinearLayout content;
    public String currentScreen = "home";
    /** The toggle ("journey_toggle", "copilot_toggle", "camera_toggle") waiting to read as on. */
    public String pendingAction = "";
    public boolean loading;
    public boolean financeMenuOpen;
    public boolean journeyActive;
    public boolean semaphoreEnabled;
    public boolean semaphoreActive;
    public boolean cameraActive;
    /** Today's net from the last account state load, shown on home once netLoaded is set. */
    public long todayNetCents;
    public boolean netLoaded;

    public JourneyPanelView(JourneyBubbleService service, AssetRequestHandler requestHandler) {
        super(service);
        this.service = service;
        this.requestHandler = requestHandler;
        setOrientation(VERTICAL);
        setPadding(dp(14), dp(12), dp(14), dp(12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(dp(18));
        background.setStroke(dp(1), Color.rgb(70, 60, 52));
        setBackground(background);
        setElevation(dp(12));

        LinearLayout header = new LinearLayout(service);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(service);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(service);
        titleView.setTextColor(textColor);
        titleView.setTextSize(17f);
        titleView.setTypeface(boldTypeface);
        subtitleView = new TextView(service);
        subtitleView.setTextColor(mutedColor);
        subtitleView.setTextSize(12.5f);
        texts.addView(titleView);
        texts.addView(subtitleView);
        // A long press on the title opens the tools.
        texts.setOnLongClickListener(new ToolsLongClickListener(this));
        header.addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(headerButton(1, "panel-open-app", "Abrir o aplicativo", new EventDispatchTask(this, 0)));
        header.addView(headerButton(0, "panel-close", "Fechar atalhos", new ScopedClose(service)));
        addView(header);

        statusView = new TextView(service);
        statusView.setTextSize(13f);
        statusView.setPadding(0, dp(6), 0, 0);
        statusView.setVisibility(GONE);
        addView(statusView);

        content = new LinearLayout(service);
        content.setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(service);
        scroll.addView(content);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Closing only hides the panel; the bubble stays. */
    public static final class ScopedClose implements Runnable {
        public final JourneyBubbleService service;

        public ScopedClose(JourneyBubbleService service) {
            this.service = service;
        }

        @Override
        public void run() {
            service.hideOverlays();
        }
    }

    /** A choice of a spinner: the label shown and the value stored. */
    public static final class Option {
        public final String label;
        public final String value;

        public Option(String label, String value) {
            this.label = label;
            this.value = value;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final ImageButton headerButton(int kind, String tag, String description, Runnable action) {
        ImageButton button = new ImageButton(getContext());
        button.setTag(tag);
        button.setContentDescription(description);
        button.setImageResource(iconForKind(kind));
        button.setImageTintList(ColorStateList.valueOf(textColor));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new PanelClickListener(this, button, action, 0));
        LayoutParams params = new LayoutParams(dp(40), dp(40));
        button.setLayoutParams(params);
        return button;
    }

    public static int iconForKind(int kind) {
        switch (kind) {
            case 0:
                return R.drawable.action_close;
            case 1:
                return R.drawable.action_arrow_back;
            case 2:
                return R.drawable.action_settings;
            case 3:
                return R.drawable.check_circle_24px;
            case 4:
                return R.drawable.error_24px;
            default:
                return R.drawable.ic_stat_meta_km;
        }
    }

    // --- State shown while working ---

    /**
     * Marks the panel as loading (clicks other than close and open-app are dropped) or not, and
     * shows the message as a plain status when one is given.
     */
    public final void setBusy(String message, boolean busy) {
        loading = busy;
        if (message != null) setStatus(message, false);
        setAlpha(busy ? 0.92f : 1f);
    }

    public final void setStatus(String message, boolean error) {
        if (message == null || message.isEmpty()) {
            statusView.setText("");
            statusView.setVisibility(GONE);
            return;
        }
        statusView.setText(message);
        statusView.setTextColor(error ? errorColor : checkedColor);
        statusView.setVisibility(VISIBLE);
    }

    /** A message that outlives the panel's status line: a toast, longer for errors. */
    public final void showMessage(String message, boolean error) {
        if (message == null || message.isEmpty()) return;
        Toast.makeText(service, message, error ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public final void clearPendingAction(String action) {
        if (pendingAction.equals(action)) pendingAction = "";
    }

    // --- Building blocks of the screens ---

    /** Starts a screen; a status line from another screen is cleared unless the panel is busy. */
    public final void showHeader(String title, String subtitle) {
        if (!loading && !title.contentEquals(titleView.getText())) setStatus("", false);
        titleView.setText(title);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? GONE : VISIBLE);
        content.removeAllViews();
    }

    public final TextView addLabel(String text, boolean strong) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(strong ? textColor : mutedColor);
        label.setTextSize(strong ? 15f : 12.5f);
        label.setTypeface(strong ? boldTypeface : regularTypeface);
        label.setPadding(0, dp(8), 0, dp(2));
        content.addView(label);
        return label;
    }

    public final EditText addTextField(String label, String hint) {
        addLabel(label, false);
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setSingleLine(true);
        field.setTextColor(textColor);
        field.setHintTextColor(mutedColor);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        content.addView(field, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return field;
    }

    public final CheckBox addCheckBox(String label, boolean checked) {
        CheckBox box = new CheckBox(getContext());
        box.setText(label);
        box.setChecked(checked);
        box.setTextColor(textColor);
        box.setButtonTintList(ColorStateList.valueOf(accentColor));
        content.addView(box);
        return box;
    }

    public final Spinner addSpinner(String label, ArrayList options, String selected) {
        addLabel(label, false);
        Spinner spinner = new Spinner(getContext(), Spinner.MODE_DROPDOWN);
        spinner.setAdapter(new StyledSpinnerAdapter(this, getContext(), options, false, spinner));
        for (int i = 0; i < options.size(); i++) {
            if (((Option) options.get(i)).value.equals(selected)) spinner.setSelection(i);
        }
        content.addView(spinner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        return spinner;
    }

    /** A full-width button; clicks while loading are dropped. */
    public final Button addActionButton(ViewGroup parent, Runnable action, String label) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setTextColor(0xFF17120E);
        GradientDrawable background = new GradientDrawable();
        background.setColor(accentColor);
        background.setCornerRadius(dp(12));
        button.setBackground(background);
        button.setOnClickListener(new GuardedClickListener(this, action));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(46));
        params.topMargin = dp(8);
        parent.addView(button, params);
        return button;
    }

    /** A secondary button, tagged so PanelClickListener knows it. */
    public final Button addSecondaryButton(Runnable action, String label, String tag) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setTag(tag);
        button.setTextColor(textColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(dropdownColor);
        background.setCornerRadius(dp(12));
        button.setBackground(background);
        button.setOnClickListener(new PanelClickListener(this, button, action, 1));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44));
        params.topMargin = dp(8);
        content.addView(button, params);
        return button;
    }

    // --- Screens ---

    public final void showHome() {
        currentScreen = "home";
        long startedAt = service.journeySnapshot != null
                ? JourneyBubbleService.parseTimestamp(service.journeySnapshot.opt("startedAt")) : 0L;
        if (startedAt <= 0L) startedAt = JourneyBubbleService.getStartedAt(service);
        String journeyText = journeyActive
                ? (startedAt > 0L ? "Jornada ativa há " + formatDuration(System.currentTimeMillis() - startedAt) : "Jornada ativa")
                : "Jornada parada";
        showHeader("Atalhos", journeyText);
        if (financeMenuOpen) {
            addLabel("Lançamentos rápidos", true);
            addActionButton(content, new EntryForm(this, "income"), "Receita");
            addActionButton(content, new EntryForm(this, "expense"), "Despesa");
            addActionButton(content, new EntryForm(this, "km"), "KM rodados");
            addSecondaryButton(new ActionRunnable(this, "open_quick_form"), "Formulário completo", "panel-quick-form");
            addSecondaryButton(new EventDispatchTask(this, 3), "Voltar", "panel-back");
            return;
        }
        addLabel(netLoaded ? "Saldo de hoje: " + formatMoney(todayNetCents) : "Saldo de hoje: —", true);
        addActionButton(content, new ActionRunnable(this, "journey_toggle"),
                "journey_toggle".equals(pendingAction) ? "Aguarde…" : journeyActive ? "Encerrar jornada" : "Iniciar jornada");
        addActionButton(content, new ActionRunnable(this, "copilot_toggle"),
                "copilot_toggle".equals(pendingAction) ? "Ativando o Copiloto…"
                        : semaphoreEnabled ? (semaphoreActive ? "Desligar Copiloto" : "Desligar Copiloto (aguardando serviços)") : "Ligar Copiloto");
        if (cameraActive) addActionButton(content, new EventDispatchTask(this, 2), "camera_toggle".equals(pendingAction) ? "Finalizando…" : "Parar gravação");
        else addActionButton(content, new ActionRunnable(this, "camera_toggle"), "Câmera");
        Button finance = addSecondaryButton(null, "Lançamentos", "panel-finance");
        finance.setOnClickListener(new HomeClickListener(this, true));
        addSecondaryButton(new ActionRunnable(this, "open_copilot_settings"), "Configurações do Copiloto", "panel-settings");
        addSecondaryButton(new ActionRunnable(this, "open_camera_summary"), "Gravações da câmera", "panel-camera");
    }

    /** Runs handleAction with no payload. */
    public static final class ActionRunnable implements Runnable {
        public final JourneyPanelView panel;
        public final String action;

        public ActionRunnable(JourneyPanelView panel, String action) {
            this.panel = panel;
            this.action = action;
        }

        @Override
        public void run() {
            panel.handleAction(action, null);
        }
    }

    /** Opens the quick entry form of one kind: "income", "expense" or "km". */
    public static final class EntryForm implements Runnable {
        public final JourneyPanelView panel;
        public final String kind;

        public EntryForm(JourneyPanelView panel, String kind) {
            this.panel = panel;
            this.kind = kind;
        }

        @Override
        public void run() {
            panel.showEntryForm(kind);
        }
    }

    public final void showEntryForm(String kind) {
        currentScreen = "entry_" + kind;
        boolean km = "km".equals(kind);
        showHeader(km ? "KM rodados" : "income".equals(kind) ? "Nova receita" : "Nova despesa",
                "Lançamento de hoje na sua conta");
        EditText value = addTextField(km ? "Quilômetros rodados hoje" : "Valor (R$)", km ? "Ex.: 120" : "Ex.: 25,00");
        value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        EditText description = km ? null : addTextField("Descrição", "income".equals(kind) ? "Ex.: Corridas" : "Ex.: Combustível");
        addActionButton(content, new SaveEntry(this, kind, value, description), "Salvar");
        Button back = addSecondaryButton(null, "Voltar", "panel-back");
        back.setOnClickListener(new HomeClickListener(this, true));
    }

    /** Reads a quick entry form and hands it to the service to save. */
    public static final class SaveEntry implements Runnable {
        public final JourneyPanelView panel;
        public final String kind;
        public final EditText value;
        public final EditText description;

        public SaveEntry(JourneyPanelView panel, String kind, EditText value, EditText description) {
            this.panel = panel;
            this.kind = kind;
            this.value = value;
            this.description = description;
        }

        @Override
        public void run() {
            try {
                panel.handleAction("save_entry", buildEntry(kind, value.getText().toString(),
                        description == null ? "" : description.getText().toString()));
            } catch (IOException | JSONException error) {
                panel.setStatus(error.getMessage(), true);
            }
        }
    }

    /**
     * The body of a quick entry, dated today. Income and expense go to /api/entries as
     * {type, valueCents, dateKey, description}; km goes to /api/km-entries as {dateKey, km}.
     */
    public static JSONObject buildEntry(String kind, String value, String description) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("dateKey", api.ApiClient.dateKey(System.currentTimeMillis()));
        if ("km".equals(kind)) {
            double km = parseDecimal(value, "Informe os quilômetros rodados.");
            if (km <= 0) throw new IOException("Informe os quilômetros rodados.");
            return body.put("kind", "km").put("km", km);
        }
        long cents = api.ApiClient.parseRequiredCents(value, "Informe o valor.");
        if (cents <= 0L) throw new IOException("Informe o valor.");
        return body.put("kind", kind).put("type", kind).put("valueCents", cents).put("description", description.trim());
    }

    public final void renderCameraSummary(JSONObject state, JSONArray history) {
        currentScreen = "camera_summary";
        boolean active = state != null && state.optBoolean("active", false);
        showHeader("Câmera", active ? "Gravação em andamento" : "Câmera parada");
        String error = state == null ? "" : state.optString("error", "").trim();
        if (!error.isEmpty()) addLabel(error, false);
        int count = history == null ? 0 : history.length();
        addLabel(count == 0 ? "Nenhuma gravação neste aparelho." : count == 1 ? "1 gravação neste aparelho" : count + " gravações neste aparelho", true);
        for (int i = 0; i < count; i++) {
            JSONObject item = history.optJSONObject(i);
            if (item == null) continue;
            String name = item.optString("displayName", item.optString("name", item.optString("id", "Gravação")));
            long duration = item.optLong("durationMs", 0L);
            addLabel(duration > 0L ? name + " • " + formatDuration(duration) : name, false);
        }
        if (active) addActionButton(content, new EventDispatchTask(this, 2), "Parar gravação");
        addSecondaryButton(new EventDispatchTask(this, 1), "Configurações da câmera", "panel-camera-settings");
        Button back = addSecondaryButton(null, "Voltar", "panel-back");
        back.setOnClickListener(new HomeClickListener(this, false));
    }

    // --- Actions ---

    /**
     * The panel's buttons end here: "open_app", "open_tools", "open_quick_form" (the web app's
     * form through QuickLauncher), "open_camera_settings",
     * "navigate_home", "journey_toggle", "copilot_toggle", "camera_toggle" ({enabled}),
     * "open_copilot_settings", "open_camera_summary", "save_entry" (a quick entry) and
     * "save_copilot_preferences" (the settings form).
     */
    public final void handleAction(String action, JSONObject payload) {
        String scope = service.accountScope;
        switch (action) {
            case "open_app":
                service.openApp();
                return;
            case "open_tools":
                service.openQuickAction("tools");
                return;
            case "open_quick_form":
                service.launchMenu("menu");
                return;
            case "open_camera_settings":
                service.openQuickAction("camera");
                return;
            case "navigate_home":
                financeMenuOpen = false;
                currentScreen = "home";
                service.refreshPanel();
                return;
            case "journey_toggle": {
                boolean start = !JourneyBubbleService.isJourneyActive(service);
                boolean done = JourneyBubbleService.setJourneyActive(service, start, 0L);
                service.refreshPanel();
                service.refreshNotification();
                if (!done) setStatus(start ? "Não foi possível iniciar a jornada." : "Não foi possível encerrar a jornada.", true);
                else setStatus(start ? "Jornada iniciada." : "Jornada encerrada.", false);
                return;
            }
            case "copilot_toggle": {
                if (CopilotHelper.isCopilotEnabled(service)) {
                    CopilotHelper.setCopilotEnabled(service, false);
                    clearPendingAction("copilot_toggle");
                    service.refreshPanel();
                    service.refreshNotification();
                    setStatus("Copiloto desligado.", false);
                    return;
                }
                if (!AccountContext.isValidHash(scope)) return;
                // The criteria are brought from the account first; CriteriaUpdateTask then turns
                // the copilot on and waits for its services.
                pendingAction = "copilot_toggle";
                service.refreshPanel();
                setBusy("Atualizando os critérios do Semáforo…", false);
                service.worker.execute(new CriteriaSync(service, scope, service.stateVersion));
                return;
            }
            case "camera_toggle": {
                boolean enable = payload == null || payload.optBoolean("enabled", true);
                if (enable) {
                    // The permission screen asks for what is missing and starts the recording on the
                    // chosen camera; its result reaches the panel through ReceiverAction kind 0.
                    if (!AccountContext.isValidHash(scope)) return;
                    pendingAction = "camera_toggle";
                    service.startActivity(new Intent(service, CameraPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("accountScope", scope).putExtra("camera", service.runtimeState.optString("camera", "back")));
                    return;
                }
                pendingAction = "camera_toggle";
                service.recording = true;
                setBusy("Finalizando o vídeo no aparelho…", false);
                try {
                    TripRecordingService.stop(service);
                } catch (RuntimeException error) {
                    service.recording = false;
                    clearPendingAction("camera_toggle");
                    setStatus("Não foi possível parar a gravação.", true);
                }
                return;
            }
            case "open_copilot_settings":
                if (!AccountContext.isValidHash(scope)) return;
                currentScreen = "copilot_settings";
                setBusy("Carregando preferências…", true);
                service.worker.execute(new ScopedTask(service, scope, 0));
                return;
            case "open_camera_summary":
                if (!AccountContext.isValidHash(scope)) return;
                currentScreen = "camera_summary";
                setBusy("Carregando gravações…", true);
                service.worker.execute(new ScopedTask(service, scope, 2));
                return;
            case "save_entry":
                if (payload == null) return;
                service.submitEntry(payload.optString("kind"),
                        new BodyBuilder(payload, "km".equals(payload.optString("kind")) ? 0 : 1));
                return;
            case "save_copilot_preferences":
                if (payload == null) return;
                service.submitEntry("copilot_preferences", new PreferencesRequest(payload));
                return;
            default:
                Toast.makeText(service, "Ação indisponível.", Toast.LENGTH_SHORT).show();
        }
    }

    /** Brings the copilot criteria from the account off the main thread, then posts the result. */
    public static final class CriteriaSync implements Runnable {
        public final JourneyBubbleService service;
        public final String scope;
        public final int token;

        public CriteriaSync(JourneyBubbleService service, String scope, int token) {
            this.service = service;
            this.scope = scope;
            this.token = token;
        }

        @Override
        public void run() {
            boolean success;
            try {
                success = new OverflyStore(service, 0).syncRemoteConfig();
            } catch (RuntimeException error) {
                success = false;
            }
            service.mainHandler.post(new CriteriaUpdateTask(service, token, scope, success));
        }
    }

    /** Saves the copilot settings form to the account: PUT /api/copilot/config {config}. */
    public static final class PreferencesRequest implements JsonRequestHandler {
        public final JSONObject preferences;

        public PreferencesRequest(JSONObject preferences) {
            this.preferences = preferences;
        }

        @Override
        public JSONObject request(api.ApiClient client) throws IOException, JSONException {
            return client.call("/api/copilot/config", "PUT", new JSONObject().put("config", preferences));
        }
    }

    // --- Results posted to the main thread (DispatchTask kinds 4 and 5, TaskRunnable2 kind 16) ---

    public static boolean isCurrent(JourneyBubbleService service, String scope) {
        return service.overlayPanel != null && scope.equals(service.accountScope)
                && scope.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(service)));
    }

    /**
     * The answer to a save made with submitEntry: on success the panel goes home, the net is
     * loaded again and the page hears of the new data.
     */
    public static void onEntrySaved(JourneyBubbleService service, String scope, String error, JSONObject result, String kind) {
        if (!isCurrent(service, scope)) return;
        JourneyPanelView panel = service.overlayPanel;
        panel.setBusy(null, false);
        if (!error.isEmpty()) {
            panel.setStatus(error, true);
            return;
        }
        boolean preferences = "copilot_preferences".equals(kind);
        panel.financeMenuOpen = false;
        panel.currentScreen = "home";
        service.refreshPanel();
        panel.setStatus(preferences ? "Configurações salvas na sua conta." : "Lançamento salvo na sua conta.", false);
        JourneyBubbleService.broadcastQuickData(service, scope);
        service.scheduleSnapshotLoad();
    }

    /** The camera history read for the camera_summary screen (ScopedTask mode 2). */
    public static void onCameraHistory(JourneyBubbleService service, String scope, JSONObject status, JSONArray history, String error) {
        if (!isCurrent(service, scope)) return;
        if (status != null) service.runtimeState = status;
        if (history != null) service.history = history;
        JourneyPanelView panel = service.overlayPanel;
        panel.setBusy(null, false);
        panel.renderCameraSummary(service.runtimeState, service.history);
        if (!error.isEmpty()) panel.setStatus(error, true);
    }

    // --- Formats ---

    public static ArrayList buildOptions(String[] labels, String[] values) {
        ArrayList<Option> options = new ArrayList<>();
        for (int i = 0; i < labels.length && i < values.length; i++) options.add(new Option(labels[i], values[i]));
        return options;
    }

    public static String selectedValue(Spinner spinner, String fallback) {
        Object item = spinner.getSelectedItem();
        return item instanceof Option ? ((Option) item).value : fallback;
    }

    /** The criteria modes that look at the passenger's rating. */
    public static boolean isRatingKey(String mode) {
        return "all".equals(mode) || "rating".equals(mode) || "hour-rating".equals(mode) || "km-rating".equals(mode);
    }

    /** 620 gives "6,20"; 123456 gives "1234,56". */
    public static String formatCents(long cents) {
        long abs = Math.abs(cents);
        return (cents < 0 ? "-" : "") + (abs / 100) + "," + String.format(Locale.US, "%02d", abs % 100);
    }

    /** "R$ 38,00", "-R$ 12,50". */
    public static String formatMoney(long cents) {
        return (cents < 0 ? "-R$ " : "R$ ") + formatCents(Math.abs(cents));
    }

    /** 10.0 gives "10"; 10.5 gives "10,5"; 4.75 gives "4,75". */
    public static String formatDecimal(double value) {
        BigDecimal decimal = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        if (decimal.scale() < 0) decimal = decimal.setScale(0);
        return decimal.toPlainString().replace('.', ',');
    }

    /** 65 min gives "1h 05min"; 40 min gives "40min". */
    public static String formatDuration(long millis) {
        long minutes = Math.max(0L, millis) / 60000L;
        return minutes >= 60 ? (minutes / 60) + "h " + String.format(Locale.US, "%02d", minutes % 60) + "min" : minutes + "min";
    }

    public static double parseDecimal(String text, String message) throws IOException {
        String value = text == null ? "" : text.trim().replace(',', '.');
        if (value.isEmpty()) throw new IOException(message);
        try {
            double parsed = Double.parseDouble(value);
            if (Double.isNaN(parsed) || Double.isInfinite(parsed) || parsed < 0) throw new IOException(message);
            return parsed;
        } catch (NumberFormatException error) {
            throw new IOException(message);
        }
    }

    /** Vehicle consumption in km/L: above 0 and at most 100. */
    public static double parseConsumption(String text) throws IOException {
        double value = parseDecimal(text, "Informe o consumo do veículo.");
        if (value <= 0 || value > 100) throw new IOException("Informe um consumo entre 0 e 100 km/L.");
        return value;
    }

    /** A passenger rating, from 1 to 5. */
    public static double parseRatio(String text, String message) throws IOException {
        double value = parseDecimal(text, message);
        if (value < 1 || value > 5) throw new IOException("Use uma nota entre 1 e 5.");
        return value;
    }
}
