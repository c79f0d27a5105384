// Stand-in for MapLibre's AttributionDialogManager under the shortened name the code calls: a click shows the
// map data attributions in a dialog (S).
package org.maplibre.android.maps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class c_2 implements View.OnClickListener {
    public static final String[] ATTRIBUTIONS = {"© OpenStreetMap", "© OpenMapTiles"};

    public final Context R;
    public Dialog S;

    public c_2(Context context) {
        this.R = context;
    }

    @Override
    public void onClick(View view) {
        S = new AlertDialog.Builder(R)
                .setTitle("MapLibre Maps SDK for Android")
                .setItems(ATTRIBUTIONS, null)
                .create();
        S.show();
    }
}
