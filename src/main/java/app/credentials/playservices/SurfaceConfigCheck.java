/*
 * Runs one of several deferred actions over two stored objects, chosen by type. Types 0 to 3 pass
 * a held value to a function or queue a callback runnable on an executor, and return
 * GeoUtil.INSTANCE. Any other type instead returns a Boolean that tells whether the camera
 * described by a LocationFix supports the stream use case of every given SurfaceConfig.
 */
package app.credentials.playservices;

import app.camera2.CameraCharacteristicsHolder;
import app.capture.AreaEntry;
import app.capture.LocationFix;
import app.credentials.ProviderCallbackRunnable;
import app.credentials.api.CredentialCallback;
import app.credentials.api.CredentialPayload;
import app.credentials.beginsignin.BeginSignInController;
import app.credentials.signinintent.SignInIntentController;
import app.functions.NoArgFunction;
import app.functions.OneArgFunction;
import app.internal.Preconditions;
import app.internal.ValueHolder;
import app.tasks.OptionKey;
import app.tasks.SurfaceConfig;
import app.tasks.TaskRunnable;
import app.util.GeoUtil;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

public final class SurfaceConfigCheck implements NoArgFunction {
    public final int type;
    public final Object first;
    public final Object second;

    public SurfaceConfigCheck(Object first, int type, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override // app.functions.NoArgFunction
    public final Object invoke() {
        GeoUtil unit = GeoUtil.INSTANCE;
        switch (this.type) {
            case 0:
                ((OneArgFunction) this.first).invoke(((ValueHolder) this.second).value);
                return unit;
            case 1: {
                Executor executor = (Executor) this.first;
                executor.execute(new ProviderCallbackRunnable((CredentialCallback) this.second, 7));
                return unit;
            }
            case 2: {
                BeginSignInController provider = (BeginSignInController) this.first;
                CredentialPayload callback = (CredentialPayload) this.second;
                // Each controller posts to its own executor: code 15 for the begin-sign-in
                // controller, code 19 for the sign-in-intent one.
                provider.getExecutor().execute(new TaskRunnable(provider, 15, callback));
                return unit;
            }
            case 3: {
                SignInIntentController flow = (SignInIntentController) this.first;
                CredentialPayload callback = (CredentialPayload) this.second;
                flow.getExecutor().execute(new TaskRunnable(flow, 19, callback));
                return unit;
            }
            default: {
                LocationFix locationFix = (LocationFix) this.first;
                // Dereferencing locationFix makes a null one throw here, before any check.
                locationFix.getClass();
                OptionKey key = AreaEntry.DEFAULT_KEY;
                CameraCharacteristicsHolder characteristicsCompat = locationFix.characteristics;
                Preconditions.checkNotNull("characteristicsCompat", characteristicsCompat);
                Object obj = this.second;
                List<SurfaceConfig> surfaceConfigs = (List) obj;
                Preconditions.checkNotNull("surfaceConfigs", surfaceConfigs);
                // The stream use case characteristic exists only from API 33, so older devices
                // always get false.
                if (Build.VERSION.SDK_INT < 33) {
                    return false;
                }
                long[] characteristic = (long[]) characteristicsCompat.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES);
                if (characteristic == null || characteristic.length == 0) {
                    return false;
                }
                // The supported use cases go into a set for lookups; e.g. a camera that reports 0,
                // 1 and 3 accepts configs using 1 and 3 but rejects one using 4, and an empty
                // config list passes.
                HashSet streams = new HashSet<>();
                for (long stream : characteristic) {
                    streams.add(Long.valueOf(stream));
                }
                // Every surface config's use case must be supported by the camera.
                for (SurfaceConfig config : surfaceConfigs) {
                    if (!streams.contains(config.useCase.value)) {
                        return false;
                    }
                }
                return true;
            }
        }
    }
}
