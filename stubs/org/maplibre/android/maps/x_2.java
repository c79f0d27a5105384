// Stand-in for MapLibre's MapView.AttributionClickListener under the shortened name the code calls: hands a
// click on to its dialog manager (Q).
package org.maplibre.android.maps;

import android.view.View;

public class x_2 implements View.OnClickListener {
    public final View.OnClickListener Q;

    public x_2(View.OnClickListener manager) {
        this.Q = manager;
    }

    @Override
    public void onClick(View view) {
        Q.onClick(view);
    }
}
