// Stand-in for MapLibre's UiSettings under the shortened names the code reads: gesture switches, zoom rate,
// the ornaments' views and margins (left, top, right, bottom) and the focal point.
package org.maplibre.android.maps;

import android.graphics.PointF;
import android.view.View;

public class M_2 {
    public widgets.CompassView d; // compass view
    public boolean k = true; // rotate gestures
    public boolean l = true; // tilt gestures
    public boolean m = true; // zoom gestures
    public boolean n = true; // scroll gestures
    public boolean o = true; // horizontal scroll
    public boolean p = true; // double tap
    public boolean q = true; // quick zoom
    public boolean r = true; // scale velocity animation
    public boolean s = true; // rotate velocity animation
    public boolean t = true; // fling velocity animation
    public boolean u = true; // increase rotate threshold when scaling
    public boolean v = true; // disable rotate when scaling
    public boolean w = true; // increase scale threshold when rotating
    public float x = 1.0f; // zoom rate
    public boolean y = true; // deselect markers on tap
    public PointF z; // user focal point
    public int[] e = new int[4]; // compass margins
    public View f; // attribution view
    public int[] g = new int[4]; // attribution margins
    public View h; // logo view
    public int[] i = new int[4]; // logo margins
}
