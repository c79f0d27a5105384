/*
 * Single shared instance whose equals and hashCode carry no per-instance data. equals gives the
 * same answer for any two instances, because every field comparison it makes is null against null.
 * hashCode hashes a fixed array of false flags and nulls, so every instance has the same hash
 * code.
 */
package signin.options;

import app.api.SupportLibraryInterface;

import app.util.PackageChecks;

import java.util.Arrays;

public final class DefaultSignInOptions implements SupportLibraryInterface {
    public static final DefaultSignInOptions INSTANCE = new DefaultSignInOptions();

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DefaultSignInOptions)) {
            return false;
        }
        DefaultSignInOptions defaultSignInOptions = (DefaultSignInOptions) other;
        if (PackageChecks.areEqual(null, null) && PackageChecks.areEqual(null, null) && PackageChecks.areEqual(null, null) && PackageChecks.areEqual(null, null) && PackageChecks.areEqual(null, null)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
