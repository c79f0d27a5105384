// Stand-in for Play services' SafeParcelable creator of a sign-in result under the name the code
// calls: reads back the version (id 1), code (id 2) and extras bundle (id 3) that
// ResultParcelable.writeToParcel writes between a header and its end mark.
package app.creators;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.signin.ResultParcelable;

public final class ResultParcelableCreator implements Parcelable.Creator {
    public final int kind;

    public ResultParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        int version = 0;
        int code = 0;
        Bundle extras = null;
        int end = readHeaderEnd(parcel);
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            int id = header & 0xffff;
            int size = fieldSize(parcel, header);
            int start = parcel.dataPosition();
            switch (id) {
                case 1:
                    version = parcel.readInt();
                    break;
                case 2:
                    code = parcel.readInt();
                    break;
                case 3:
                    extras = size == 0 ? null : parcel.readBundle(getClass().getClassLoader());
                    break;
                default:
                    break;
            }
            parcel.setDataPosition(start + size);
        }
        parcel.setDataPosition(end);
        return new ResultParcelable(version, code, extras);
    }

    @Override
    public Object[] newArray(int size) {
        return new ResultParcelable[size];
    }

    /** The object header: its size follows the header int; returns where the object ends. */
    private static int readHeaderEnd(Parcel parcel) {
        int header = parcel.readInt();
        int size = fieldSize(parcel, header);
        return parcel.dataPosition() + size;
    }

    /** A field header holds the id in its low 16 bits and the size in the high 16, or 0xffff there and the size in the next int. */
    private static int fieldSize(Parcel parcel, int header) {
        int high = (header >>> 16) & 0xffff;
        return high == 0xffff ? parcel.readInt() : high;
    }
}
