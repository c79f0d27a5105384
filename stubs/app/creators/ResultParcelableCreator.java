// Stand-in for Play services' SafeParcelable creator of a sign-in result under the name the code
// calls: reads back the version (id 1), code (id 2) and extras bundle (id 3) that
// ResultParcelable.writeToParcel writes between a header and its end mark. It builds the
// ResultParcelable through reflection, since stubs cannot name the app's classes.
package app.creators;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

public final class ResultParcelableCreator implements Parcelable.Creator {
    private static final String TARGET = "app.signin.ResultParcelable";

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
        try {
            return Class.forName(TARGET).getConstructor(int.class, int.class, Bundle.class).newInstance(version, code, extras);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + TARGET, e);
        }
    }

    @Override
    public Object[] newArray(int size) {
        try {
            return (Object[]) Array.newInstance(Class.forName(TARGET), size);
        } catch (ClassNotFoundException e) {
            return new Parcelable[size];
        }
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
