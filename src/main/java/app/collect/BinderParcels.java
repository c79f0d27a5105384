/*
 * Writes a remote object into an Android Parcel as a strong binder reference.
 */
package app.collect;

import android.os.Parcel;

import app.remote.RemoteObject;

public abstract class BinderParcels {
    static {
        BinderParcels.class.getClassLoader();
    }

    public static void writeBinder(Parcel parcel, RemoteObject remote) {
        // Calls asBinder on the remote first, so a null remote throws before anything is written
        // to the parcel.
        parcel.writeStrongBinder(remote.asBinder());
    }
}
