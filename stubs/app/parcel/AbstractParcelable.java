// Stand-in for Play services' AbstractSafeParcelable under the name the code calls: a Parcelable
// whose subclasses write their own fields; it describes no special contents.
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbstractParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public abstract void writeToParcel(Parcel parcel, int flags);
}
