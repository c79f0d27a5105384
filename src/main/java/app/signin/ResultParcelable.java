/*
 * Parcelable holding a version, a code and a Bundle of extras. writeToParcel writes them as
 * numbered fields inside one header-framed block, and CREATOR is a ResultParcelableCreator built
 * with 10.
 */
package app.signin;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.creators.ResultParcelableCreator;

import app.parcel.AbstractParcelable;

import app.support.ParcelWriter;

public final class ResultParcelable extends AbstractParcelable {

    public static final Parcelable.Creator<ResultParcelable> CREATOR = new ResultParcelableCreator(10);

    public final int version;

    public final int code;

    public final Bundle extras;

    public ResultParcelable(int i, int i2, Bundle bundle) {
        this.version = i;
        this.code = i2;
        this.extras = bundle;
    }

    @Override // app.parcel.AbstractParcelable, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int start = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeBundle(parcel, 3, this.extras);
        ParcelWriter.finishHeader(parcel, start);
    }
}
