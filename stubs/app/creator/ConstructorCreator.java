// Stand-in for the Install Referrer library's ReferrerDetails under the name the code calls: the
// referrer service's answer bundle ("install_referrer" holds the referrer string).
package app.creator;

import android.os.Bundle;

public final class ConstructorCreator {
    public final int kind;
    public final Bundle bundle;

    public ConstructorCreator(int kind, Bundle bundle) {
        this.kind = kind;
        this.bundle = bundle == null ? new Bundle() : bundle;
    }
}
