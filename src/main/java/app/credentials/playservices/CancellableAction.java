/*
 * Runs a no-argument action against an Android CancellationSignal, and the type fixed at
 * construction chooses how. Type 0 hands both to CancellationHelper.run; any other type calls the
 * action directly, and only while the signal is not canceled. Every path returns GeoUtil.INSTANCE.
 */
package app.credentials.playservices;

import android.os.CancellationSignal;

import app.credentials.CredentialRequestUtil;
import app.functions.NoArgFunction;
import app.functions.TwoArgFunction;
import app.internal.Preconditions;
import app.support.CancellationHelper;
import app.util.GeoUtil;

import java.util.Set;

public final class CancellableAction implements TwoArgFunction {
    public final int type;

    public CancellableAction(int type) {
        this.type = type;
    }

    @Override // app.functions.TwoArgFunction
    public final Object invoke(Object param1, Object param2) {
        GeoUtil unit = GeoUtil.INSTANCE;
        switch (this.type) {
            case 0: {
                NoArgFunction action = (NoArgFunction) param2;
                // The action is null-checked before the signal is read, so a missing action fails
                // even when the request is already canceled.
                Preconditions.checkNotNull("f", action);
                Set set = OcrTextCollector.ENTRIES;
                CancellationHelper.run((CancellationSignal) param1, action);
                return unit;
            }
            case 1: {
                NoArgFunction action = (NoArgFunction) param2;
                Preconditions.checkNotNull("f", action);
                // A canceled signal skips the action without any report, and the return value is
                // the same either way.
                if (!CredentialRequestUtil.isCanceled((CancellationSignal) param1)) {
                    action.invoke();
                }
                return unit;
            }
            default: {
                NoArgFunction action = (NoArgFunction) param2;
                Preconditions.checkNotNull("f", action);
                if (!CredentialRequestUtil.isCanceled((CancellationSignal) param1)) {
                    action.invoke();
                }
                return unit;
            }
        }
    }
}
