/*
 * Runs one deferred action chosen by the integer kind, casting the stored target to the type that
 * kind expects. The generic constructor takes any kind and target, while the other two fix the
 * kind at 24 or 17 and discard their second argument. A kind that does not match its target's type
 * makes run() throw ClassCastException. Both fields are final, so running the same instance again
 * repeats the same action, and ObservableCallbackAdapter posts kind 0 with itself as the target.
 */
package app.camera;

import app.tasks.AreaStore;
import app.tasks.Callback;
import app.tasks.OverlayWorker;
import app.tasks.Surface2;
import app.tasks.TaskRunnable2;

import app.tasks2.CaptureRequestHolder;
import app.tasks2.ImageCapture;
import app.tasks2.OutputMap;
import app.tasks2.OutputProcessor;
import app.tasks2.SurfaceOutput;

import emoji.SurfaceSettings;

import alarm.AlarmController;
import alarm.AlarmRegistry;
import alarm.AlarmTask;

import camera.video.VideoRecorder;
import camera.video.VideoSetup;
import camera.video.VideoStreamSession;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;

import androidx.lifecycle.H_2;

import support.FontFiles;
import support.MediaStoreHelper;
import support.MetadataReader;
import support.TraceNames;
import support.TypefaceImpl;

import app.collect.VolumeTask;

import app.overlay.AssetRequestHandler;

import activity.ContextHolder;
import activity.HostActivity;
import activity.PendingLaunch;

import audio.AudioInput;
import auth.AuthRequest;
import callbacks.ResultCallback;
import app.signin.CharacteristicsWrapper;
import credentials.CredentialRequest;
import errors.ClientError;
import fonts.FontInfo;
import future.ResultSink;
import future.StreamHandle;
import app.bridge.EnumMapCreator;
import processing.SurfaceProcessor;
import registry.Entry;
import registry.EntryKey;
import registry.EntryRegistry;
import registry.ReleaseRequest;
import tracing.Tracing;
import typeface.TypefaceFactory;

import java.nio.MappedByteBuffer;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import state.StateCallback;
import state.TextFormat;
import state.UseCaseManager;

public final class DeferredTaskRunner implements Runnable {
    /**
     * Selects the branch in run(); any value without its own case, including 29 or a negative
     * number, takes the default branch.
     */
    public final int kind;
    public final Object target;

    public DeferredTaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Calls prepare() before taking the registry lock, then releases entries while holding that
     * lock.
     */
    private final void releaseMatchingEntries() {
        ReleaseRequest request = (ReleaseRequest) this.target;
        request.prepare();
        EntryRegistry entryRegistry = (EntryRegistry) request.registry;
        Set keys = (HashSet) request.keys;
        synchronized (entryRegistry.lock) {
            // Without explicit keys every registered entry is released.
            for (Iterator iterator = (keys == null ? entryRegistry.entries.keySet() : keys).iterator(); iterator.hasNext();) {
                EntryKey key = (EntryKey) iterator.next();
                if (entryRegistry.entries.containsKey(key)) {
                    entryRegistry.release((Entry) entryRegistry.entries.get(key));
                }
            }
        }
    }

    /**
     * The flag is not stored and does not affect run().
     */
    public DeferredTaskRunner(Callback callback, boolean flag) {
        this.kind = 24;
        this.target = callback;
    }

    /**
     * The controller is not stored; only the task is run, with a null argument.
     */
    public DeferredTaskRunner(AlarmTask task, AlarmController alarmController) {
        this.kind = 17;
        this.target = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                H_2 owner = (H_2) this.target;
                int resumed = owner.Q;
                androidx.lifecycle.u_2 lifecycleRegistry = owner.U;
                // When Q is zero, R is set before ON_PAUSE is dispatched, so the ON_STOP check
                // below can fire in the same run. With both Q and P at zero, ON_PAUSE and then
                // ON_STOP are sent, in that order.
                if (resumed == 0) {
                    owner.R = true;
                    lifecycleRegistry.d(androidx.lifecycle.m_2.ON_PAUSE);
                }
                if (owner.P == 0 && owner.R) {
                    lifecycleRegistry.d(androidx.lifecycle.m_2.ON_STOP);
                    owner.S = true;
                }
                return;
            }
            case 28: {
                PendingLaunch.execute((PendingLaunch) this.target);
                return;
            }
            case 27: {
                ContextHolder holder = (ContextHolder) this.target;
                Runnable runnable = holder.pendingRunnable;
                // The field is cleared only after run() returns, so if the runnable throws it
                // stays pending for the next call.
                if (runnable == null) return;
                runnable.run();
                holder.pendingRunnable = null;
                return;
            }
            case 26: {
                ((HostActivity) this.target).invalidateOptionsMenu();
                return;
            }
            case 25: {
                AudioInput input = (AudioInput) ((CharacteristicsWrapper) this.target).source;
                // The stop request is always recorded; it is applied at once only when the input's
                // state is 2, and otherwise only the flag is set.
                input.pendingStop = true;
                if (input.state != 2) return;
                input.applyPending();
                return;
            }
            case 24: {
                ((Callback) this.target).getClass();
                return;
            }
            case 23: {
                AudioInput input = (AudioInput) this.target;
                // Only index 1 stops capture, and setState(1) runs before stopCapture(). Index 2
                // just logs a warning, and any other index does nothing.
                int stateIndex = TextFormat.indexOf(input.state);
                if (stateIndex != 1) {
                    if (stateIndex != 2) {
                        return;
                    }
                    VolumeTask.warn("AudioSource", "AudioSource is released. Calling stop() is a no-op.");
                    return;
                }
                input.setState(1);
                input.stopCapture();
                return;
            }
            case 22: {
                ((ResultSink) ((CaptureRequestHolder) this.target).sink).set(null);
                return;
            }
            case 21: {
                ((VideoStreamSession) this.target).update();
                return;
            }
            case 20: {
                VideoSetup setup = (VideoSetup) ((Callback) this.target).pending;
                // A cancelled setup stops the retry chain here; otherwise a TaskRunnable2 in mode
                // 6 is registered on the recorder's surface future and runs on the recorder's
                // executor.
                if (setup.cancelled) return;
                VolumeTask.debug("Recorder", "Retry setupVideo #" + setup.retryCount);
                VideoRecorder recorder = setup.recorder;
                recorder.surfaceFuture().addListener(new TaskRunnable2(setup, setup.primary, setup.secondary, 6), recorder.executor);
                return;
            }
            case 19: {
                this.releaseMatchingEntries();
                return;
            }
            case 18: {
                Iterator iterator = ((AlarmRegistry) this.target).listeners.iterator();
                if (!iterator.hasNext()) return;
                ItemChecks.check(iterator.next());
                throw null;
            }
            case 17: {
                AlarmTask task = (AlarmTask) this.target;
                task.execute(null);
                return;
            }
            case 16: {
                SurfaceSettings settings = (SurfaceSettings) this.target;
                // Returns before any font work when no callback is registered, so the fetch is
                // skipped for nobody.
                synchronized (settings.lock) {
                    if (settings.callback == null) {
                        return;
                    }
                }
                try {
                    FontInfo font = settings.fetchFont();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (settings.lock) {}
                    }
                    // Any non-zero code becomes an exception, which the catch below reports
                    // through onFailed. Example: code 3 reaches the callback as "fetchFonts result
                    // is not OK. (3)".
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    EmojiMetadata metadata;
                    try {
                        int level = Tracing.level;
                        // Three nested trace sections are opened, and each endSection sits in a
                        // finally block, so the sections close even when a step throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = settings.context;
                        FontInfo[] fonts = new FontInfo[]{font};
                        TypefaceImpl impl = TypefaceFactory.impl;
                        Trace.beginSection(TraceNames.sectionName("TypefaceCompat.createFromFontInfo"));
                        Typeface typeface;
                        try {
                            typeface = TypefaceFactory.impl.createFromFontInfo(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = FontFiles.mmap(settings.context, font.uri);
                        // A missing mapped buffer or a missing typeface both fail the load with
                        // the same message.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new EmojiMetadata(typeface, MetadataReader.read(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock because it may have changed since
                    // the first check. Both the success and failure paths call cleanup() after
                    // notifying.
                    synchronized (settings.lock) {
                        MediaStoreHelper callback = settings.callback;
                        if (callback != null) {
                            callback.onLoaded(metadata);
                        }
                    }
                    settings.cleanup();
                    return;
                }
                catch (Throwable throwable) {
                    synchronized (settings.lock) {
                        MediaStoreHelper callback = settings.callback;
                        if (callback != null) {
                            callback.onFailed(throwable);
                        }
                    }
                    settings.cleanup();
                    return;
                }
            }
            case 15: {
                AbstractMap map = (OutputMap) ((OverlayWorker) this.target).fourth;
                // A null map means there is nothing to release; otherwise every ImageCapture value
                // is released.
                if (map == null) return;
                for (ImageCapture capture : (Collection<ImageCapture>) map.values()) {
                    capture.release();
                }
                return;
            }
            case 14: {
                SurfaceProcessor processor = (SurfaceProcessor) this.target;
                // The pending flag is set first so that releaseIfReady() sees the request, whether
                // or not it can release at that moment.
                processor.pendingRelease = true;
                processor.releaseIfReady();
                return;
            }
            case 13: {
                AbstractMap map = (OutputMap) ((ReferralStore) this.target).outputs;
                if (map == null) return;
                for (ImageCapture capture : (Collection<ImageCapture>) map.values()) {
                    capture.release();
                }
                return;
            }
            case 12: {
                ((Surface2) this.target).refresh();
                return;
            }
            case 11: {
                ((AreaStore) this.target).flush();
                return;
            }
            case 10: {
                OutputProcessor processor = (OutputProcessor) this.target;
                // Same release sequence as kind 14: record the request, then let releaseIfReady()
                // decide.
                processor.pendingRelease = true;
                processor.releaseIfReady();
                return;
            }
            case 9: {
                ((SurfaceOutput) this.target).close();
                return;
            }
            case 8: {
                ResultCallback callback = ((AuthRequest) this.target).callback();
                // Reports failure code 4 to the request's callback, which must be an
                // AssetRequestHandler or the cast throws.
                ClientError error = new ClientError(4, "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.");
                ((AssetRequestHandler) callback).onGoogleSignInFailure(error);
                return;
            }
            case 7: {
                ((ResultSink) this.target).set(null);
                return;
            }
            case 6: {
                ((ScheduledFuture) this.target).cancel(true);
                return;
            }
            case 5: {
                ResultCallback callback = ((CredentialRequest) this.target).callback();
                // Identical to kind 8, but the callback comes from a CredentialRequest.
                ClientError error = new ClientError(4, "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.");
                ((AssetRequestHandler) callback).onGoogleSignInFailure(error);
                return;
            }
            case 4: {
                ((StreamHandle) this.target).cancel(true);
                return;
            }
            case 3: {
                EnumMapCreator creator = (EnumMapCreator) this.target;
                // Reopens only when the manager is in state 10; in any other state nothing
                // happens.
                if (((UseCaseManager) creator.owner).state != 10) return;
                ((UseCaseManager) creator.owner).reopen();
                return;
            }
            case 2: {
                StateCallback stateCallback = (StateCallback) this.target;
                // finish(false) runs only when the manager's state is 4 or 5.
                if (stateCallback.manager.state != 4) {
                    if (stateCallback.manager.state != 5) return;
                }
                stateCallback.manager.finish(false);
                return;
            }
            case 1: {
                ((PendingUpdate) this.target).apply();
                return;
            }
            case 0: {
                ((ReferralStore) ((ObservableCallbackAdapter) this.target).ref).getClass();
                return;
            }
        }
    }
}
