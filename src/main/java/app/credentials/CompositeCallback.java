/*
 * One class serves as several unrelated callbacks, and the four Object fields mean different
 * things depending on which interface method runs. Each method casts the fields to the types it
 * expects, so an instance works only through the method matching how it was built. apply starts a
 * capture session and builds a second instance whose complete method runs inside the session
 * future. accept and onResult query subscriptions. onStateChanged updates an activity after a
 * rating is sent. onFailure forwards a credential error.
 */
package app.credentials;

import app.camera.ComponentHolder;

import app.tasks.CaptureException;
import app.tasks.EventSendTask;
import app.tasks.PendingAction;

import app.futures.AsyncTransform;
import app.futures.Dispatcher;
import app.futures.FailedFuture;

import camera.video.VideoSurfaceHolder;

import android.app.Dialog;
import android.hardware.camera2.CameraDevice;
import android.os.CancellationSignal;
import android.os.Handler;
import android.widget.TextView;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import app.support.BackgroundExecutor;
import app.support.CallbackFutures;

import br.com.obrevex.copilot.AreasMapActivity;

import app.collect.Check;

import app.bridge.EnumMapCreator;

import app.overlay.CommunityHelper;
import app.overlay.OfferCallback;
import app.overlay.ResultCallback;
import app.overlay.StateListener;

import app.signin.CharacteristicsWrapper;

import app.completer.CompleterCallback;
import app.completer.ResultSink;

import app.connection.ConnectionResult;

import app.callbacks.SuccessCallback;

import app.concurrent.SessionFuture;

import app.cleanup.Closer;

import app.opener.SessionOpener;
import app.opener.TripMetrics;

import org.json.JSONArray;

import app.camera2.CameraAccessException;
import app.camera2.SessionCallback;

import app.cameraparams.OutputSurface;

import app.credentialapi.CredentialCallback;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

public final class CompositeCallback implements SuccessCallback, StateListener, ResultCallback, OfferCallback, CompleterCallback, AsyncTransform {
    public final Object first;
    public final Object owner;
    public final Object second;
    public final Object third;

    /**
     * The first constructor argument becomes owner, and the next three become first, second and
     * third.
     */
    public CompositeCallback(Object obj, Object obj2, Object obj3, Object obj4) {
        this.owner = obj;
        this.first = obj2;
        this.second = obj3;
        this.third = obj4;
    }

    @Override
    public void accept(VideoSurfaceHolder videoSurfaceHolder) {
        // Fields here are the ComponentHolder, a JSONArray, a String and a result callback.
        // Monthly price info is written into the array before the annual query, and the same array
        // travels into the EventSendTask, so both results build up in one array.
        ComponentHolder componentHolder = (ComponentHolder) this.owner;
        JSONArray jSONArray = (JSONArray) this.first;
        ComponentHolder.putPriceInfo(jSONArray, videoSurfaceHolder, "play-monthly", "monthly");
        componentHolder.querySubscription("obrevex_premium_annual", new EventSendTask(jSONArray, (String) this.second, (app.bridge.ResultCallback) this.third, 8));
    }

    @Override
    public SessionFuture apply(Object obj) {
        SessionOpener sessionOpener = (SessionOpener) this.owner;
        CameraDevice cameraDevice = (CameraDevice) this.first;
        OutputSurface outputSurface = (OutputSurface) this.second;
        List list = (List) this.third;
        List list2 = (List) obj;
        // When quirks are enabled, every opener already registered in metrics is stopped before
        // this one opens a session.
        if (sessionOpener.quirks.enabled) {
            for (SessionOpener sessionOpener2 : (ArrayList<SessionOpener>) sessionOpener.metrics.getOpeners()) {
                sessionOpener2.stop();
            }
        }
        sessionOpener.log("start openCaptureSession");
        SessionFuture sessionFuture;
        // Under the opener lock, a disabled opener yields a failed future holding a
        // CancellationException instead of throwing. Otherwise the opener registers itself in
        // metrics.openers under the scopes lock, and a completer-backed future is created. The new
        // CompositeCallback's fields (opener, action list, EnumMapCreator, output surface) match
        // the casts in complete.
        synchronized (sessionOpener.lock) {
            if (sessionOpener.disabled) {
                CancellationException e = new CancellationException("Opener is disabled");
                sessionFuture = new FailedFuture(1, e);
            } else {
                TripMetrics tripMetrics = sessionOpener.metrics;
                synchronized (tripMetrics.scopes) {
                    ((LinkedHashSet) tripMetrics.openers).add(sessionOpener);
                }
                Handler handler = sessionOpener.handler;
                EnumMapCreator enumMapCreator = new EnumMapCreator(cameraDevice, handler);
                // The opener keeps the cancellable future in sessionFuture, with a callback run on
                // the background executor, while callers get a non-cancellable view. Cancelling
                // the returned future therefore leaves the stored one running.
                Dispatcher.addCallback(sessionOpener.sessionFuture = CallbackFutures.getFuture(new CompositeCallback(sessionOpener, list, enumMapCreator, outputSurface)), new CharacteristicsWrapper(23, sessionOpener), BackgroundExecutor.get());
                sessionFuture = Dispatcher.nonCancellable(sessionOpener.sessionFuture);
            }
        }
        return sessionFuture;
    }

    @Override
    public void onResult(ConnectionResult connectionResult) {
        ComponentHolder componentHolder = (ComponentHolder) this.owner;
        // Response code 0 counts as a connected store; any other code sends a failure message
        // asking the user to retry, with false.
        if (connectionResult.responseCode != 0) {
            componentHolder.sendResult("Não foi possível conectar à Google Play. Tente novamente.", false);
        } else {
            // Here first is the subscription id to query, and second and third ride along in the
            // EventSendTask.
            EventSendTask eventSendTask = new EventSendTask(componentHolder, (String) this.second, (String) this.third, 7);
            componentHolder.querySubscription((String) this.first, eventSendTask);
        }
    }

    @Override
    public void onStateChanged(String str, boolean z) {
        String str2;
        AreasMapActivity areasMapActivity = (AreasMapActivity) this.owner;
        // The dirty flag is cleared and the dialog made cancelable before the isAlive check, so
        // both happen even when the activity is no longer alive.
        areasMapActivity.contentDirty = false;
        Dialog dialog = (Dialog) this.first;
        if (dialog != null) {
            dialog.setCancelable(true);
        }
        if (areasMapActivity.isAlive()) {
            if (z) {
                CommunityHelper.setNormalArea(areasMapActivity, (String) this.second, false);
                areasMapActivity.dismissDialog();
                areasMapActivity.loadAreas();
                areasMapActivity.showToast("Avaliação enviada. Atualização coletiva após consolidação.");
            } else {
                // The server's text is shown only if it contains "Limite". For example, "Limite
                // diário atingido" is shown as is, while null or "timeout" becomes the generic
                // connection message.
                if (str == null || !str.contains("Limite")) {
                    str2 = "Não foi possível enviar. Confira sua conexão e tente novamente.";
                } else {
                    str2 = str;
                }
                TextView textView = (TextView) this.third;
                textView.setText(str2);
            }
        }
    }

    @Override
    public void onFailure(Exception exc) {
        // Passes the four fields in order, plus the exception, to the provider's static failure
        // handler.
        CredentialProviderPlayServicesImpl.$r8$lambda$KPnyPsbzUo0kEQwputkdgA68I1Y((CredentialProviderPlayServicesImpl) this.owner, (CancellationSignal) this.first, (Executor) this.second, (CredentialCallback) this.third, exc);
    }

    @Override
    public String complete(ResultSink sink) throws CaptureException, CameraAccessException {
        // Closes any surfaces left by an earlier run, then executes the pending actions in order.
        // If action i throws, actions i-1 down to 0 are undone and the exception is rethrown. For
        // example, with three actions where the second throws at i=1, only action 0 is undone, and
        // surfaces stays null.
        SessionOpener sessionOpener = (SessionOpener) this.owner;
        List<PendingAction> list = (List) this.first;
        EnumMapCreator enumMapCreator = (EnumMapCreator) this.second;
        OutputSurface outputSurface = (OutputSurface) this.third;
        synchronized (sessionOpener.lock) {
            synchronized (sessionOpener.lock) {
                synchronized (sessionOpener.lock) {
                    List list2 = sessionOpener.surfaces;
                    if (list2 != null) {
                        Closer.closeAll(list2);
                        sessionOpener.surfaces = null;
                    }
                }
                if (!list.isEmpty()) {
                    int i = 0;
                    try {
                        while (i < list.size()) {
                            list.get(i).execute();
                            i++;
                        }
                    } catch (CaptureException e) {
                        // Roll back the actions that already ran, newest first.
                        for (int i2 = i - 1; i2 >= 0; i2--) {
                            list.get(i2).undo();
                        }
                        throw e;
                    }
                }
                // The action list becomes the opener's surfaces only after every action has
                // succeeded, so the next complete call closes them.
                sessionOpener.surfaces = list;
            }
            // The completer may be set once per opener; a second call fails the state check after
            // its actions have already run.
            Check.checkState("The openCaptureSessionCompleter can only set once!", sessionOpener.completer == null);
            // The sink is stored before onConfigured is invoked with the output surface, and both
            // happen while the lock is still held.
            sessionOpener.completer = sink;
            ((SessionCallback) enumMapCreator.sessionCallback).onConfigured(outputSurface);
        }
        // The returned text labels this completer with the opener it belongs to.
        return "openCaptureSession[session=" + sessionOpener + "]";
    }
}
