/*
 * Opens a map search for the pickup or destination address of the most recently saved offer. The
 * address is read only when the intent's account scope and offer key match both the active account
 * and the values in the last-offer preferences. The address then goes in a query parameter of a
 * fixed https URL, which is sent to the Maps app first and then to any handler.
 */
package br.com.obrevex.copilot;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import app.overlay.AccountContext;
import app.overlay.CopilotHelper;
import app.overlay.PremiumAccess;

/** Abre a busca do Google Maps sem repassar um Uri arbitrário ao sistema. */
public final class OfferMapActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String address;
        // Locking on CopilotHelper.class means the last-offer preferences are read while no other
        // code holding that lock is running.
        synchronized (CopilotHelper.class) {
            if (intent != null && CopilotHelper.isOfferMapEnabled(this)
                    && PremiumAccess.isPremium(this)) {
                String accountScope = intent.getStringExtra("account_scope");
                String offerKey = intent.getStringExtra("offer_key");
                String locationKind = intent.getStringExtra("location_kind");
                SharedPreferences lastOffer = getApplicationContext()
                        .getSharedPreferences("obrevex_last_offer_maps", MODE_PRIVATE);
                // Só abre o endereço da última oferta salva para esta mesma conta.
                if (AccountContext.isValidHash(accountScope)
                        && accountScope.equals(AccountContext.hashAccountId(
                                AccountContext.getActiveAccountId(this)))
                        && accountScope.equals(lastOffer.getString("scope", ""))
                        && offerKey != null
                        && offerKey.equals(lastOffer.getString("offer", ""))
                        && ("pickup".equals(locationKind) || "destination".equals(locationKind))) {
                    // locationKind is limited to "pickup" or "destination" above, so only those
                    // two preference keys can be read.
                    address = CopilotHelper.decodeAddress(lastOffer.getString(locationKind, ""));
                } else {
                    address = "";
                }
            } else {
                address = "";
            }
        }
        // Any failed check leaves the address empty and shows the same "no longer available"
        // toast.
        if (address.isEmpty()) {
            Toast.makeText(this,
                    "Esse endereço não está mais disponível. "
                            + "Consulte a última corrida.",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The address goes only into the "query" parameter, which Uri.Builder encodes, so the
        // scheme, host and path stay fixed.
        Uri target = new Uri.Builder()
                .scheme("https")
                .authority("www.google.com")
                .appendPath("maps")
                .appendPath("search")
                .appendPath("")
                .appendQueryParameter("api", "1")
                .appendQueryParameter("query", address)
                .build();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, target)
                    .setPackage("com.google.android.apps.maps"));
        } catch (ActivityNotFoundException appUnavailable) {
            // If the Maps package is not installed, the same URL is tried with any app that can
            // view it.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, target));
            } catch (RuntimeException fallbackError) {
                Toast.makeText(this, "Não foi possível abrir o Maps neste "
                                + "aparelho.",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (RuntimeException launchError) {
            Toast.makeText(this, "Não foi possível abrir o Maps neste "
                            + "aparelho.",
                    Toast.LENGTH_SHORT).show();
        }
        // Reached on success and on every error path, so the activity never stays open.
        finish();
    }
}
