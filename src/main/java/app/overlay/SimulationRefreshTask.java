/*
 * Drives two repeating refreshes on the areas map by reposting itself to the activity's main
 * handler. Kind 0 refreshes community regions every 60 seconds while the activity is alive and in
 * the foreground. Any other kind redraws the simulation status, buttons, progress and marker every
 * 700 ms while the activity is alive and simulating. When its condition fails, a loop simply stops
 * reposting, and a new task must be posted to restart it.
 */
package app.overlay;

import android.widget.TextView;

import app.camera.DispatchAdapter;

import br.com.obrevex.copilot.AreasMapActivity;
import br.com.obrevex.copilot.CommunityDemoService;

import org.json.JSONObject;
import org.maplibre.android.style.sources.GeoJsonSource;

public final class SimulationRefreshTask implements Runnable {
    public final int kind;
    public final AreasMapActivity activity;

    public SimulationRefreshTask(AreasMapActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        TextView textView;
        StringBuilder sb;
        String str;
        switch (this.kind) {
            case 0:
                AreasMapActivity areasMapActivity = this.activity;
                boolean wasForeground = AreasMapActivity.foregroundActive;
                // foregroundActive is read as a static flag on the activity class, not from this
                // instance.
                if (areasMapActivity.isAlive() && AreasMapActivity.foregroundActive) {
                    CommunityReports.refreshRegions(this.activity, null, false, new DispatchAdapter(15, this));
                    this.activity.mainHandler.postDelayed(this, 60000L);
                    return;
                }
                return;
            default:
                boolean isForeground = AreasMapActivity.foregroundActive;
                AreasMapActivity mapActivity = this.activity;
                if (mapActivity.isAlive() && mapActivity.simulating) {
                    JSONObject snapshotStatus = CommunityDemoService.snapshotStatus(mapActivity);
                    boolean isActiveForAccount = CommunityDemoService.isActiveForAccount(mapActivity);
                    // A missing phase reads as empty and so counts as outside.
                    boolean inside = "inside".equals(snapshotStatus.optString("phase"));
                    int color = -14125594;
                    // Start and pause are mutually exclusive, driven by whether a simulation is
                    // active for the current account.
                    mapActivity.startButton.setEnabled(!isActiveForAccount);
                    mapActivity.pauseButton.setEnabled(isActiveForAccount);
                    mapActivity.pauseButton.setText(snapshotStatus.optBoolean("paused") ? "Retomar" : "Pausar");
                    TextView statusLabel = mapActivity.statusLabel;
                    // Example: active and outside at distance 250 gives "SIMULAÇÃO · Área a 250
                    // m"; active, inside and exiting at 40 gives "SIMULAÇÃO · Saindo · 40 m até o
                    // limite".
                    if (isActiveForAccount) {
                        StringBuilder prefix = new StringBuilder("SIMULAÇÃO · ");
                        if (inside) {
                            if (snapshotStatus.optBoolean("exiting")) {
                                sb = new StringBuilder("Saindo · ");
                                sb.append(snapshotStatus.optInt("distance"));
                                sb.append(" m até o limite");
                                str = sb.toString();
                            } else {
                                str = "Dentro da área de risco";
                            }
                        } else {
                            sb = new StringBuilder("Área a ");
                            sb.append(snapshotStatus.optInt("distance"));
                            sb.append(" m");
                            str = sb.toString();
                        }
                        str = prefix.append(str).toString();
                        textView = statusLabel;
                    } else {
                        textView = statusLabel;
                        str = "SIMULAÇÃO · toque em Iniciar";
                    }
                    textView.setText(str);
                    // The colour depends only on the phase, so it switches even when no simulation
                    // is active.
                    if (!inside) {
                        color = -2153659;
                    }
                    mapActivity.statusIndicatorView.animateTo(color, (float) snapshotStatus.optDouble("angle"), isActiveForAccount && snapshotStatus.optBoolean("direction"));
                    // A progress of 0.25 sets 250; a missing value is NaN, which the int cast
                    // turns into 0.
                    mapActivity.progressBar.setProgress((int) (snapshotStatus.optDouble("progress") * 1000.0d));
                    OfferRecord offerRecord = (OfferRecord) mapActivity.areasById.get(mapActivity.selectedAreaId);
                    if (isActiveForAccount) {
                        GeoJsonSource geoJsonSource = mapActivity.trailSource;
                        if (geoJsonSource != null && offerRecord != null) {
                            // Indexes 1 and 3 are read as the south and north edges, and 0 and 2
                            // are averaged for the centre.
                            double[] bounds = offerRecord.values;
                            double south = bounds[1];
                            double north = bounds[3];
                            double centerLongitude = (bounds[0] + bounds[2]) / 2.0d;
                            // Outside the area the marker sits north of it, one degree of latitude being about 111320 m.
                            AreasMapActivity.setPointCoordinates(geoJsonSource, !inside ? snapshotStatus.optDouble("distance") / 111320.0d + north : (south + north) / 2.0d, centerLongitude);
                        }
                    }
                    // Reposted only on this path, so the loop ends once the activity dies or
                    // simulating turns false.
                    mapActivity.mainHandler.postDelayed(this, 700L);
                    return;
                }
                return;
        }
    }
}
