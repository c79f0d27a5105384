// Stand-in for androidx.profileinstaller's ProfileInstaller.DiagnosticsCallback under the name the
// code calls.
package app.profile;

import java.io.Serializable;

public interface InstallDiagnostics {
    void logCompressedProfile();

    /** code is a ProfileInstaller RESULT_* value; data the detail (a Throwable for errors). */
    void logInstallResult(int code, Serializable data);
}
