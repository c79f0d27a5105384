// Stand-in for Play services' BaseGmsClient: keeps what the client was made with; subclasses name the
// service, its start action, minimum version and binder wrapper. No Play service is bound here.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.opener.TripMetrics;

public abstract class a_2 {
    public final Context context;
    public final Looper looper;
    public final int serviceId;
    public final TripMetrics clientSettings;
    public final Object connectionCallbacks;
    public final Object failedListener;

    public a_2(Context context, Looper looper, int serviceId, TripMetrics clientSettings,
            Object connectionCallbacks, Object failedListener) {
        this.context = context;
        this.looper = looper;
        this.serviceId = serviceId;
        this.clientSettings = clientSettings;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    /** The lowest Play services version the client accepts. */
    public abstract int m();

    /** Wraps the bound service's binder into its interface. */
    public abstract IInterface n(IBinder binder);

    /** The service's interface descriptor. */
    public abstract String r();

    /** The intent action that starts the service. */
    public abstract String s();
}
