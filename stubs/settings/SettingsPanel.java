// Stand-in for Play services' DynamiteModule.VersionPolicy under the name the code calls.
package settings;

import android.content.Context;

public interface SettingsPanel {
    CropBounds select(Context context, String moduleId, VersionLookup versions);
}
