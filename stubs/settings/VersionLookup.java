// Stand-in for Play services' DynamiteModule.VersionPolicy.IVersions under the name the code calls:
// the remote and local versions of a module.
package settings;

import android.content.Context;

public interface VersionLookup {
    int getRemoteVersion(Context context, String moduleId, boolean forceStaging);

    int getLocalVersion(Context context, String moduleId);
}
