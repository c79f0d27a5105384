/*
 * Maps each kind to one of five actions on the offer print lab screen: closing it, picking an
 * image, starting the reading, toggling the recognized text, or copying a diagnostic report to the
 * clipboard. Every action reads or updates views and state that the activity holds.
 */
package app.overlay;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;

import br.com.obrevex.copilot.OfferPrintLabActivity;

/**
 * Click handler for the buttons of the offer print lab screen; {@code kind} selects the button.
 */
public final class OfferPrintLabClickListener implements View.OnClickListener {
    public final int kind;
    public final OfferPrintLabActivity activity;

    public OfferPrintLabClickListener(OfferPrintLabActivity offerPrintLabActivity, int i) {
        this.kind = i;
        this.activity = offerPrintLabActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                int textColor = OfferPrintLabActivity.TEXT_COLOR;
                this.activity.finish();
                return;
            }
            case 1:
                OfferPrintLabActivity offerPrintLabActivity = this.activity;
                // An image cannot be picked while busy is set or while the account check fails.
                if (offerPrintLabActivity.busy || !offerPrintLabActivity.isAccountValid()) {
                    return;
                }
                try {
                    // Opens the system document picker for openable images; the chosen image comes
                    // back to the activity's onActivityResult with request code 7421.
                    offerPrintLabActivity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT").setType("image/*").addCategory("android.intent.category.OPENABLE").addFlags(1), 7421);
                } catch (RuntimeException e) {
                    offerPrintLabActivity.statusText.setText("Não foi possível abrir o seletor de imagens neste aparelho.");
                }
                return;
            case 2: {
                int textColor = OfferPrintLabActivity.TEXT_COLOR;
                this.activity.startReading();
                return;
            }
            case 3:
                OfferPrintLabActivity offerPrintLabActivity2 = this.activity;
                // Visibility 0 is VISIBLE and 8 is GONE, so hidden text is shown and shown text is
                // removed from the layout; the button label then names the next action.
                boolean z = offerPrintLabActivity2.recognizedText.getVisibility() != 0;
                offerPrintLabActivity2.recognizedText.setVisibility(z ? 0 : 8);
                offerPrintLabActivity2.showTextButton.setText(z ? "Ocultar texto reconhecido" : "Ver texto reconhecido");
                return;
            default: {
                int textColor = OfferPrintLabActivity.TEXT_COLOR;
                OfferPrintLabActivity offerPrintLabActivity3 = this.activity;
                ClipboardManager clipboardManager = (ClipboardManager) offerPrintLabActivity3.getSystemService("clipboard");
                // Nothing is copied without a clipboard service or a valid account.
                if (clipboardManager == null || !offerPrintLabActivity3.isAccountValid()) {
                    return;
                }
                int selectedItemPosition = offerPrintLabActivity3.platformSpinner.getSelectedItemPosition();
                // The report joins the label for the selected spinner position, the status and the
                // result, and then, after a blank line, the recognized text.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("Diagnóstico de leitura Velora Teste", "Velora Teste 0.9.91-teste.109\nPlataforma: " + OfferPrintLabActivity.PLATFORM_LABELS[selectedItemPosition] + "\n" + ((Object) offerPrintLabActivity3.statusText.getText()) + "\n" + ((Object) offerPrintLabActivity3.resultText.getText()) + "\n\n" + ((Object) offerPrintLabActivity3.recognizedText.getText())));
                offerPrintLabActivity3.copyDiagnosticButton.setText("Diagnóstico copiado");
                return;
            }
        }
    }
}
