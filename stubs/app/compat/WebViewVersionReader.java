// Stand-in for androidx.webkit's ApiHelperForP under the name the code calls: the long version
// code of a package, through the Android API.
package app.compat;

import android.content.pm.PackageInfo;

public final class WebViewVersionReader {
    private WebViewVersionReader() {
    }

    public static long getLongVersionCode(PackageInfo packageInfo) {
        return packageInfo.getLongVersionCode();
    }
}
