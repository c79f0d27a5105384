package br.com.obrevex.copilot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.image.ImageInput;
import app.ocr.OcrRequest;
import app.overlay.AccountContext;
import app.overlay.OfferData;
import app.overlay.OfferParser;
import app.overlay.OfferPrintLabClickListener;
import app.overlay.OfferSummary;
import app.overlay.PlatformSelectionListener;
import app.overlay.UberOfferDetector;
import app.overlay.UberOfferParser;
import recognizer.ImageSource;

import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The print lab: reads an offer from a screenshot the user picks, with the same OCR and parsers
 * the screen reader uses, and shows the recognised text, the parsed offer and a diagnostic copy.
 */
public final class OfferPrintLabActivity extends Activity {
    public static final int TEXT_COLOR = 0xFF1F2933;
    public static final int REQUEST_PICK_IMAGE = 7421;
    /** The spinner's entries, in order. */
    public static final String[] PLATFORM_LABELS = {"Uber", "99", "inDrive"};
    /** The driver app package each platform is read as. */
    public static final String[] PLATFORM_PACKAGES = {"com.ubercab.driver", "com.app99.driver", "sinet.startup.indriver"};

    public Spinner platformSpinner;
    public TextView statusText;
    public TextView resultText;
    public TextView recognizedText;
    public Button showTextButton;
    public Button copyDiagnosticButton;
    public Bitmap selectedBitmap;
    public boolean busy;
    public ExecutorService executor;
    public ImageSource recognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executor = Executors.newSingleThreadExecutor();
        recognizer = new ImageSource();
        int pad = dp(16);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        TextView title = text("Análise de print", 20);
        content.addView(title);
        platformSpinner = new Spinner(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, PLATFORM_LABELS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        platformSpinner.setAdapter(adapter);
        platformSpinner.setOnItemSelectedListener(new PlatformSelectionListener(this));
        content.addView(platformSpinner);
        content.addView(button("Escolher imagem", 1));
        content.addView(button("Analisar", 2));
        statusText = text("Escolha um print de uma oferta.", 14);
        content.addView(statusText);
        resultText = text("", 14);
        content.addView(resultText);
        showTextButton = button("Ver texto reconhecido", 3);
        content.addView(showTextButton);
        recognizedText = text("", 12);
        recognizedText.setVisibility(View.GONE);
        content.addView(recognizedText);
        copyDiagnosticButton = button("Copiar diagnóstico", 4);
        content.addView(copyDiagnosticButton);
        content.addView(button("Fechar", 0));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }

    @Override
    protected void onDestroy() {
        if (executor != null) executor.shutdownNow();
        if (selectedBitmap != null && !selectedBitmap.isRecycled()) selectedBitmap.recycle();
        selectedBitmap = null;
        super.onDestroy();
    }

    public int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public TextView text(String value, int size) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(TEXT_COLOR);
        view.setPadding(0, dp(6), 0, dp(6));
        return view;
    }

    public Button button(String label, int kind) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new OfferPrintLabClickListener(this, kind));
        return button;
    }

    /** The lab reads offers for the signed-in account only. */
    public boolean isAccountValid() {
        return !AccountContext.getActiveAccountId(this).isEmpty();
    }

    /** Clears what was read, for a new image or another platform. */
    public void resetViews() {
        resultText.setText("");
        recognizedText.setText("");
        recognizedText.setVisibility(View.GONE);
        showTextButton.setText("Ver texto reconhecido");
        copyDiagnosticButton.setText("Copiar diagnóstico");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE) return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            statusText.setText("Nenhuma imagem escolhida.");
            return;
        }
        Uri uri = data.getData();
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in != null) bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception exception) {
            bitmap = null;
        }
        resetViews();
        if (bitmap == null) {
            statusText.setText("Não foi possível abrir esta imagem.");
            return;
        }
        if (selectedBitmap != null && !selectedBitmap.isRecycled()) selectedBitmap.recycle();
        selectedBitmap = bitmap;
        statusText.setText("Imagem carregada (" + bitmap.getWidth() + "×" + bitmap.getHeight() + "). Toque em Analisar.");
    }

    /** Reads the chosen image on the worker and shows the result on the screen. */
    public void startReading() {
        if (busy || !isAccountValid()) return;
        if (selectedBitmap == null) {
            statusText.setText("Escolha uma imagem primeiro.");
            return;
        }
        int position = Math.max(0, platformSpinner.getSelectedItemPosition());
        String platform = PLATFORM_LABELS[position];
        String packageName = PLATFORM_PACKAGES[position];
        Bitmap image = selectedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        busy = true;
        resetViews();
        statusText.setText("Lendo a imagem…");
        executor.execute(() -> {
            String recognized = "";
            String status;
            String result = "";
            try {
                OfferData offer;
                if ("inDrive".equals(platform)) {
                    // The passes run one after another on this worker, so the request is done on return.
                    OcrRequest request = new OcrRequest(recognizer, image, null, "print-lab-indrive", Runnable::run);
                    app.ocr.OcrResult read = (app.ocr.OcrResult) request.result.getResult();
                    recognized = read.text;
                    OfferSummary summary = (OfferSummary) request.pendingSummary;
                    offer = summary == null ? null : summary.offer;
                    if (summary != null) result = summary.title + "\n\n" + summary.subtitle;
                } else {
                    ocr.PipelineInput read = (ocr.PipelineInput) recognizer.process(ImageInput.fromBitmap(image)).getResult();
                    recognized = read.text;
                    reading.OcrResult card = UberOfferParser.extractOfferText(read, null, image.getWidth(), image.getHeight());
                    offer = OfferParser.parseOffer(card.text, packageName, platform, true);
                    if (offer != null && !offer.isComplete()) offer = null;
                    if (offer != null && !UberOfferDetector.checkUberPriceConsistency(platform, read, offer, image.getWidth(), image.getHeight())) {
                        result = "O valor não confere com o preço por km do print.";
                        offer = null;
                    } else if (offer != null && !UberOfferParser.isUberRateMatch(platform, card, offer)) {
                        result = "O valor não confere com o preço por km vezes a distância.";
                        offer = null;
                    }
                }
                if (offer != null) {
                    status = "Oferta reconhecida.";
                    result = describe(offer) + (result.isEmpty() ? "" : "\n\n" + result);
                } else {
                    status = "Nenhuma oferta completa encontrada neste print.";
                }
            } catch (Exception exception) {
                status = "Não foi possível ler a imagem: " + exception.getClass().getSimpleName();
            } finally {
                image.recycle();
            }
            String finalRecognized = recognized;
            String finalStatus = status;
            String finalResult = result;
            runOnUiThread(() -> {
                busy = false;
                if (isFinishing() || isDestroyed()) return;
                statusText.setText(finalStatus);
                resultText.setText(finalResult);
                recognizedText.setText(finalRecognized);
            });
        });
    }

    public static String describe(OfferData offer) {
        StringBuilder text = new StringBuilder();
        text.append("Plataforma: ").append(offer.platform).append('\n');
        text.append("Valor: R$ ").append(String.format(Locale.ROOT, "%.2f", offer.valueCents / 100.0).replace('.', ',')).append('\n');
        if (offer.totalDistanceKm() != null) text.append("Distância total: ").append(km(offer.totalDistanceKm())).append('\n');
        if (offer.totalDurationMinutes() != null) text.append("Tempo total: ").append(offer.totalDurationMinutes()).append(" min\n");
        if (offer.pickupDistanceKm != null || offer.pickupDurationMinutes != null) {
            text.append("Embarque: ").append(offer.pickupDistanceKm == null ? "?" : km(offer.pickupDistanceKm)).append(" / ")
                    .append(offer.pickupDurationMinutes == null ? "?" : offer.pickupDurationMinutes + " min").append('\n');
        }
        if (offer.tripDistanceKm != null || offer.tripDurationMinutes != null) {
            text.append("Viagem: ").append(offer.tripDistanceKm == null ? "?" : km(offer.tripDistanceKm)).append(" / ")
                    .append(offer.tripDurationMinutes == null ? "?" : offer.tripDurationMinutes + " min").append('\n');
        }
        if (offer.rating != null) text.append("Nota: ").append(String.format(Locale.ROOT, "%.2f", offer.rating).replace('.', ',')).append('\n');
        if (offer.reliability != null) text.append("Paradas: ").append(offer.reliability).append('\n');
        if (offer.origin != null) text.append("Origem: ").append(offer.origin).append('\n');
        if (offer.destination != null) text.append("Destino: ").append(offer.destination).append('\n');
        return text.toString().trim();
    }

    public static String km(Double value) {
        return String.format(Locale.ROOT, "%.1f", value).replace('.', ',') + " km";
    }
}
