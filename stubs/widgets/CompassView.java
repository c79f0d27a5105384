// Stand-in for MapLibre's CompassView under the name the code calls: the compass ornament, with its fade
// flag and image. It draws nothing of its own.
package widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CompassView extends ImageView {
    public boolean fadeEnabled = true;

    public CompassView(Context context) {
        super(context);
    }

    public Drawable getCompassImage() {
        return getDrawable();
    }
}
