/*
 * Holds the outcome of a use-case calculation. It carries the app and camera use-case collections
 * and the camera lists split into attach, keep and detach groups. It also carries an optional
 * stream sharing, an optional extension placeholder, per-use-case configs, a primary stream-spec
 * result and an optional secondary one. All ten fields are final references. Equality, hashing and
 * the text form cover every one of them in the same order.
 */
package app.usecase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import app.camera3.PresenceHolder;
import app.sharing.StreamSharing;
import app.util.Precondition2;

public final class CalculatedUseCaseInfo {
    public final LinkedHashSet appUseCases;
    public final ArrayList cameraUseCases;
    public final ArrayList cameraUseCasesToAttach;
    public final ArrayList cameraUseCasesToDetach;
    public final ArrayList cameraUseCasesToKeep;
    public final PresenceHolder placeholderForExtensions;
    public final StreamSharing streamSharing;
    public final HashMap useCaseConfigs;
    public final StreamSpecQueryResult primaryStreamSpecResult;
    public final StreamSpecQueryResult secondaryStreamSpecResult;

    public CalculatedUseCaseInfo(LinkedHashSet appUseCases, ArrayList cameraUseCases, ArrayList cameraUseCasesToAttach, ArrayList cameraUseCasesToKeep, ArrayList cameraUseCasesToDetach, StreamSharing streamSharing, PresenceHolder placeholderForExtensions, HashMap useCaseConfigs, StreamSpecQueryResult primaryStreamSpecResult, StreamSpecQueryResult secondaryStreamSpecResult) {
        // Only the primary result is checked for null. Stream sharing, the placeholder and the
        // secondary result may be null, and equals and hashCode handle those three.
        Precondition2.checkNotNullParameter("primaryStreamSpecResult", primaryStreamSpecResult);
        this.appUseCases = appUseCases;
        this.cameraUseCases = cameraUseCases;
        this.cameraUseCasesToAttach = cameraUseCasesToAttach;
        this.cameraUseCasesToKeep = cameraUseCasesToKeep;
        this.cameraUseCasesToDetach = cameraUseCasesToDetach;
        this.streamSharing = streamSharing;
        this.placeholderForExtensions = placeholderForExtensions;
        this.useCaseConfigs = useCaseConfigs;
        this.primaryStreamSpecResult = primaryStreamSpecResult;
        this.secondaryStreamSpecResult = secondaryStreamSpecResult;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CalculatedUseCaseInfo)) {
            return false;
        }
        CalculatedUseCaseInfo calculatedUseCaseInfo = (CalculatedUseCaseInfo) obj;
        // The three nullable fields and the primary result are compared through areEqual, and the
        // collections and config map through their own equals. The first difference found returns
        // false.
        if (!this.appUseCases.equals(calculatedUseCaseInfo.appUseCases) || !this.cameraUseCases.equals(calculatedUseCaseInfo.cameraUseCases) || !this.cameraUseCasesToAttach.equals(calculatedUseCaseInfo.cameraUseCasesToAttach) || !this.cameraUseCasesToKeep.equals(calculatedUseCaseInfo.cameraUseCasesToKeep) || !this.cameraUseCasesToDetach.equals(calculatedUseCaseInfo.cameraUseCasesToDetach) || !Precondition2.areEqual(this.streamSharing, calculatedUseCaseInfo.streamSharing) || !Precondition2.areEqual(this.placeholderForExtensions, calculatedUseCaseInfo.placeholderForExtensions) || !this.useCaseConfigs.equals(calculatedUseCaseInfo.useCaseConfigs) || !Precondition2.areEqual(this.primaryStreamSpecResult, calculatedUseCaseInfo.primaryStreamSpecResult) || !Precondition2.areEqual(this.secondaryStreamSpecResult, calculatedUseCaseInfo.secondaryStreamSpecResult)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int streamSharingHash;
        int placeholderHash;
        int appUseCasesHash = this.appUseCases.hashCode();
        StreamSharing streamSharing = this.streamSharing;
        // This follows the usual multiply-by-31 chain over the fields in declaration order. For
        // example, if all five collections hash to 1, the chain gives 1*31+1=32, 32*31+1=993,
        // 993*31+1=30784, 30784*31+1=954305, and then 954305*31=29583455. Int overflow simply
        // wraps.
        int listsHash = (this.cameraUseCasesToDetach.hashCode() + ((this.cameraUseCasesToKeep.hashCode() + ((this.cameraUseCasesToAttach.hashCode() + ((this.cameraUseCases.hashCode() + (appUseCasesHash * 31)) * 31)) * 31)) * 31)) * 31;
        // A null stream sharing contributes 0, so it hashes like a field whose hash is 0.
        if (streamSharing == null) {
            streamSharingHash = 0;
        } else {
            streamSharingHash = streamSharing.hashCode();
        }
        int withSharingHash = (listsHash + streamSharingHash) * 31;
        PresenceHolder placeholder = this.placeholderForExtensions;
        if (placeholder == null) {
            placeholderHash = 0;
        } else {
            placeholderHash = placeholder.hashCode();
        }
        // The chain continues through the placeholder, the configs and the primary result.
        int withPrimaryHash = (this.primaryStreamSpecResult.hashCode() + ((this.useCaseConfigs.hashCode() + ((withSharingHash + placeholderHash) * 31)) * 31)) * 31;
        StreamSpecQueryResult secondary = this.secondaryStreamSpecResult;
        // The secondary result is added last with no trailing multiply, and a null secondary adds
        // nothing.
        if (secondary != null) {
            return withPrimaryHash + secondary.hashCode();
        }
        return withPrimaryHash;
    }

    public final String toString() {
        return "CalculatedUseCaseInfo(appUseCases=" + this.appUseCases + ", cameraUseCases=" + this.cameraUseCases + ", cameraUseCasesToAttach=" + this.cameraUseCasesToAttach + ", cameraUseCasesToKeep=" + this.cameraUseCasesToKeep + ", cameraUseCasesToDetach=" + this.cameraUseCasesToDetach + ", streamSharing=" + this.streamSharing + ", placeholderForExtensions=" + this.placeholderForExtensions + ", useCaseConfigs=" + this.useCaseConfigs + ", primaryStreamSpecResult=" + this.primaryStreamSpecResult + ", secondaryStreamSpecResult=" + this.secondaryStreamSpecResult + ")";
    }
}
