/*
 * Bundles two arguments and a kind code into a Runnable, so an action can be queued on an executor
 * and carried out later. run switches on kind, casts firstArg and secondArg to the types that
 * branch expects, and does one action. The actions cover observer registration, camera release
 * bookkeeping, delivering observable values, credential sign-in results, GL surface setup and
 * executor configuration. The caller must pair each kind with arguments of matching types, or the
 * casts throw ClassCastException.
 */
package app.tasks;

import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;
import android.view.ViewGroup;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.lifecycle.LiveData;

import app.camera.DeferredTaskRunner;
import app.camera.DispatchAdapter;
import app.camera.ReferralStore;
import app.camera.callbackFactory;
import app.camera3.SurfaceOutputEvent;
import app.camera3.SurfaceRequest;
import app.collect.Logger2;
import app.collections.LinkedEntryMap;
import app.collections.MapEntry;
import app.common.Holder;
import app.common.Preconditions;
import app.credentials.CredentialCallback;
import app.credentials.CredentialError;
import app.credentials.create.CreateController;
import app.credentials.get.GetController;
import app.credentials.response.CredentialResponse;
import app.credentials.response.CredentialResult;
import app.function.ValueConsumer;
import app.futures.ResultSink;
import app.glutil.GlChecks;
import app.live.MediatorTask;
import app.live.SourceMediator;
import app.overlay.AssetRequestHandler;
import app.preview.HandlerExecutor;
import app.processing.DualGlRenderer;
import app.processing.SurfaceProcessor;
import app.processing.TextureReleaseCallback;
import app.render.RenderSurface;
import app.tasks2.FrameProcessor;
import app.tasks2.GlRenderer;
import app.tasks2.SurfaceCallback;
import app.tasks2.SurfaceOutput;
import app.tasks2.SurfaceReleaseCallback;
import app.transition.TransitionRunner;
import app.transition.TransitionState;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

// Runs one of several deferred actions, selected by kind.
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run. Values outside 0 to 28 fall to the default branch.
     */
    public final int kind;

    /**
     * Its runtime type depends on kind, and most branches cast it to the object acting as the
     * receiver.
     */
    public final Object firstArg;

    /**
     * Its runtime type depends on kind. It is usually the value, request or callback handed to the
     * first argument.
     */
    public final Object secondArg;

    public TaskRunnable(Object first, int kind, Object second) {
        this.kind = kind;
        this.firstArg = first;
        this.secondArg = second;
    }

    /**
     * Fixes kind 2. Note that the argument order is swapped against the fields: the registry goes
     * into secondArg and the camera state into firstArg, matching the casts in case 2.
     */
    public TaskRunnable(CameraRegistry registry, CameraState cameraState) {
        this.kind = 2;
        this.secondArg = registry;
        this.firstArg = cameraState;
    }

    @Override
    public final void run() {
        Exception failure;
        switch (this.kind) {
            case 0:
                CameraState cameraOwner = (CameraState) this.firstArg;
                androidx.lifecycle.C_2 observer = (androidx.lifecycle.C_2) this.secondArg;
                // Registers the observer on the registry of the camera owner's host.
                cameraOwner.getHost().getRegistry().register(observer);
                return;
            case 1:
                EventOwner eventOwner = (EventOwner) this.firstArg;
                Subscription subscription = (Subscription) this.secondArg;
                // Undoes a registration by removing the subscription from the owner's registry.
                eventOwner.getRegistry().unregister(subscription);
                return;
            case 2:
                CameraRegistry registry = (CameraRegistry) this.secondArg;
                CameraState cameraState = (CameraState) this.firstArg;
                // Holding registry.lock makes the removal and the emptiness check one step. When
                // several cameras finish releasing at once, exactly one of them sees the set
                // become empty.
                synchronized (registry.lock) {
                    registry.releasingCameras.remove(cameraState);
                    if (registry.releasingCameras.isEmpty()) {
                        // The last camera to leave completes the pending release with null.
                        // getClass() throws here if no completer is pending.
                        registry.releaseCompleter.getClass();
                        registry.releaseCompleter.set(null);
                        // Clearing both fields lets a later release create a new completer and
                        // future instead of reusing the finished ones.
                        registry.releaseCompleter = null;
                        registry.releaseFuture = null;
                    }
                }
                return;
            case 3:
                OverlayCardView overlayCardView = (OverlayCardView) this.secondArg;
                CellListFactory cellListFactory = (CellListFactory) this.firstArg;
                cellListFactory.getClass();
                try {
                    // the value is read directly, so these give the catch clauses below a declared source
                    if (false) {
                        throw (ExecutionException) null;
                    }
                    if (false) {
                        throw (InterruptedException) null;
                    }
                    // Hands the current value of the factory's source straight to the view. The
                    // catch clauses route failures to onError instead.
                    overlayCardView.onNewValue(cellListFactory.source.value);
                    return;
                } catch (ExecutionException e) {
                    failure = e;
                    overlayCardView.onError(failure);
                    return;
                } catch (InterruptedException e) {
                    failure = e;
                    overlayCardView.onError(failure);
                    return;
                }
            case 4:
                Surface2 surface2 = (Surface2) this.firstArg;
                String stackTrace = (String) this.secondArg;
                surface2.getClass();
                try {
                    // Blocks this thread until the surface's termination future completes. The
                    // usage counter is decremented only after a normal completion.
                    surface2.terminationFuture.get();
                    surface2.logCounts(Surface2.usedCount.decrementAndGet(), Surface2.totalCount.get(), "Surface terminated");
                    return;
                } catch (Exception e) {
                    // secondArg is a stack trace captured by whoever queued this task. It is
                    // logged so the code that made the surface can be found.
                    Logger2.error("DeferrableSurface", "Unexpected surface termination for " + surface2 + "\nStack Trace:\n" + stackTrace);
                    // closed and useCount are read under the surface's lock, so the exception
                    // message reports a consistent pair.
                    synchronized (surface2.lock) {
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", surface2, surface2.closed, Integer.valueOf(surface2.useCount)), e);
                    }
                }
            case 5:
                ((OverlayCardView) ((Map.Entry) this.firstArg).getKey()).onNewValue(((CardOptions) this.secondArg).value);
                return;
            case 6:
                // Reads the latest value of the LiveData stored in the store's first slot. When
                // nothing has been set yet, the view receives nothing.
                CardOptions cardOptions = (CardOptions) ((LiveData) ((ReferralStore) this.firstArg).first).getValue();
                if (cardOptions != null) {
                    ((OverlayCardView) this.secondArg).onNewValue(cardOptions.value);
                    return;
                }
                return;
            case 7:
                CardOptions cardOptions2 = (CardOptions) ((LiveData) ((ReferralStore) this.firstArg).first).getValue();
                ResultSink resultSink = (ResultSink) this.secondArg;
                // Unlike case 6, a missing value is not ignored: the sink fails with
                // IllegalStateException, so anyone waiting on it is still released.
                if (cardOptions2 == null) {
                    resultSink.setException(new IllegalStateException("Observable has not yet been initialized with a value."));
                    return;
                } else {
                    resultSink.set(cardOptions2.value);
                    return;
                }
            case 8:
                // Passes the callback and holder to a static helper of
                // CredentialProviderPlayServicesImpl, which performs the success handling.
                CredentialProviderPlayServicesImpl.$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o((CredentialCallback) this.firstArg, (Holder) this.secondArg);
                return;
            case 9:
                // Passes the callback and exception to a second static helper of the same class,
                // which handles the failure.
                CredentialProviderPlayServicesImpl.$r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I((CredentialCallback) this.firstArg, (Exception) this.secondArg);
                return;
            case 10:
                SourceMediator mediator = (SourceMediator) this.firstArg;
                // A new task and wrapper are created on every run. So when the source is already
                // registered, its stored observer is never this new one, and the add below throws.
                MediatorTask mediatorTask = new MediatorTask(0, mediator);
                AuthException authException = new AuthException(1, mediatorTask);
                mediator.getClass();
                LiveData source = (LiveData) this.secondArg;
                if (source == null) {
                    throw new NullPointerException("source cannot be null");
                }
                androidx.lifecycle.A_2 sourceEntry = new androidx.lifecycle.A_2(source, authException);
                // register the source once; an existing registration must keep its observer
                LinkedEntryMap sources = mediator.sources;
                // The map is kept by hand as a doubly linked list: a new source is counted and
                // appended after the current end, or becomes both start and end when the map is
                // empty.
                MapEntry existing = sources.getEntry(source);
                Object obj;
                if (existing != null) {
                    obj = existing.value;
                } else {
                    MapEntry added = new MapEntry(source, sourceEntry);
                    sources.size++;
                    MapEntry last = sources.end;
                    if (last == null) {
                        sources.start = added;
                        sources.end = added;
                    } else {
                        last.next = added;
                        added.previous = last;
                        sources.end = added;
                    }
                    obj = null;
                }
                androidx.lifecycle.A_2 previous = (androidx.lifecycle.A_2) obj;
                if (previous != null && previous.b != authException) {
                    throw new IllegalArgumentException("This source was already added with the different observer");
                }
                // Only a new source, added while the mediator has active observers, starts being
                // observed forever at once.
                if (previous == null && mediator.activeCount > 0) {
                    source.observeForever(sourceEntry);
                }
                return;
            case 11:
                DeferredTaskRunner deferredTaskRunner = (DeferredTaskRunner) this.firstArg;
                CountDownLatch countDownLatch = (CountDownLatch) this.secondArg;
                try {
                    // finally counts the latch down even when the task throws, so a thread waiting
                    // on the latch is always released.
                    deferredTaskRunner.run();
                    return;
                } finally {
                    countDownLatch.countDown();
                }
            case 12:
                ((AssetRequestHandler) ((CredentialCallback) this.firstArg)).onGoogleSignInFailure(this.secondArg);
                return;
            case 13:
                ((AssetRequestHandler) ((CredentialCallback) this.firstArg)).onGoogleSignInSuccess((CredentialError) this.secondArg);
                return;
            case 14:
                ((AssetRequestHandler) ((CreateController) this.firstArg).getCallback()).onGoogleSignInFailure((CredentialResponse) this.secondArg);
                return;
            case 15:
                ((AssetRequestHandler) ((CreateController) this.firstArg).getCallback()).onGoogleSignInSuccess((CredentialError) this.secondArg);
                return;
            case 16:
                ((AssetRequestHandler) ((CreateController) this.firstArg).getCallback()).onGoogleSignInFailure(((Holder) this.secondArg).value);
                return;
            case 17:
                ((AssetRequestHandler) ((GetController) this.firstArg).getCallback()).onGoogleSignInFailure((CredentialResponse) this.secondArg);
                return;
            case 18:
                ((AssetRequestHandler) ((GetController) this.firstArg).getCallback()).onGoogleSignInFailure(((Holder) this.secondArg).value);
                return;
            case 19:
                ((AssetRequestHandler) ((GetController) this.firstArg).getCallback()).onGoogleSignInSuccess((CredentialError) this.secondArg);
                return;
            case 20:
                ((AssetRequestHandler) ((GetController) this.firstArg).getCallback()).onGoogleSignInFailure((CredentialResult) this.secondArg);
                return;
            case 21:
                FrameProcessor frameProcessor = (FrameProcessor) this.firstArg;
                RenderSurface renderSurface = frameProcessor.glExecutor;
                SurfaceOutput surfaceOutput = (SurfaceOutput) this.secondArg;
                // The output surface is created on the GL executor with a callback bound to this
                // processor. It is then registered with the renderer and recorded against its
                // SurfaceOutput so it can be looked up later.
                Surface outputSurface = surfaceOutput.createSurface(renderSurface, new SurfaceCallback(frameProcessor, 0, surfaceOutput));
                frameProcessor.renderer.registerOutputSurface(outputSurface);
                frameProcessor.outputSurfaces.put(surfaceOutput, outputSurface);
                return;
            case 22:
                FrameProcessor frameProcessor2 = (FrameProcessor) this.firstArg;
                // The input count rises before the checks below, so it also rises when the
                // renderer is not initialized or this is not its GL thread.
                frameProcessor2.inputSurfaceCount++;
                GlRenderer renderer = frameProcessor2.renderer;
                GlChecks.checkFlag((AtomicBoolean) renderer.initialized, true);
                GlChecks.checkThread((Thread) renderer.glThread);
                int textureName = renderer.textureName;
                // The texture wraps the renderer's single texture name and is sized to the
                // requested resolution, so incoming buffers match what the request asked for.
                SurfaceTexture surfaceTexture = new SurfaceTexture(textureName);
                SurfaceRequest surfaceRequest = (SurfaceRequest) this.secondArg;
                Size size = surfaceRequest.resolution;
                surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                Surface surface = new Surface(surfaceTexture);
                callbackFactory cancelListener = new callbackFactory(frameProcessor2, 3, surfaceRequest);
                RenderSurface renderSurface2 = frameProcessor2.glExecutor;
                // The cancellation listener is attached before the surface is provided, so a
                // cancel is handled on the same GL executor.
                surfaceRequest.addCancellationListener(renderSurface2, cancelListener);
                surfaceRequest.provideSurface(surface, renderSurface2, new SurfaceReleaseCallback(frameProcessor2, surfaceRequest, surfaceTexture, surface));
                // New frames wake the processor through glHandler, so frame handling runs on the
                // GL thread.
                surfaceTexture.setOnFrameAvailableListener(frameProcessor2, frameProcessor2.glHandler);
                return;
            case 23:
                SurfaceOutput surfaceOutput2 = (SurfaceOutput) this.firstArg;
                surfaceOutput2.getClass();
                ((ValueConsumer) ((AtomicReference) this.secondArg).get()).accept(new SurfaceOutputEvent(surfaceOutput2));
                return;
            case 24:
                ((HandlerExecutor) ((ProcessorHolder) this.firstArg).processor).onInputSurface((SurfaceRequest) this.secondArg);
                return;
            case 25:
                ((HandlerExecutor) ((ProcessorHolder) this.firstArg).processor).onOutputSurface((SurfaceOutput) this.secondArg);
                return;
            case 26:
                SurfaceProcessor surfaceProcessor = (SurfaceProcessor) this.firstArg;
                surfaceProcessor.inputSurfaceCount++;
                SurfaceRequest surfaceRequest2 = (SurfaceRequest) this.secondArg;
                DualGlRenderer dualRenderer = surfaceProcessor.renderer;
                GlChecks.checkFlag((AtomicBoolean) dualRenderer.initialized, true);
                GlChecks.checkThread((Thread) dualRenderer.glThread);
                boolean primary = surfaceRequest2.primary;
                // The request's primary flag picks which of the renderer's two texture names backs
                // the new input surface.
                int textureName2 = primary ? dualRenderer.primaryTextureName : dualRenderer.secondaryTextureName;
                SurfaceTexture surfaceTexture2 = new SurfaceTexture(textureName2);
                Size size2 = surfaceRequest2.resolution;
                surfaceTexture2.setDefaultBufferSize(size2.getWidth(), size2.getHeight());
                Surface inputSurface = new Surface(surfaceTexture2);
                TextureReleaseCallback releaseCallback = new TextureReleaseCallback(surfaceProcessor, surfaceTexture2, inputSurface);
                surfaceRequest2.provideSurface(inputSurface, surfaceProcessor.glExecutor, releaseCallback);
                // Both textures are stored on the processor, but only the secondary texture gets a
                // frame listener here.
                if (primary) {
                    surfaceProcessor.primaryTexture = surfaceTexture2;
                    return;
                } else {
                    surfaceProcessor.secondaryTexture = surfaceTexture2;
                    surfaceTexture2.setOnFrameAvailableListener(surfaceProcessor, surfaceProcessor.glHandler);
                    return;
                }
            case 27:
                SurfaceProcessor surfaceProcessor2 = (SurfaceProcessor) this.firstArg;
                RenderSurface renderSurface3 = surfaceProcessor2.glExecutor;
                SurfaceOutput surfaceOutput3 = (SurfaceOutput) this.secondArg;
                // Same steps as case 21, but for the dual-texture processor, with callback kind 1.
                Surface outputSurface3 = surfaceOutput3.createSurface(renderSurface3, new SurfaceCallback(surfaceProcessor2, 1, surfaceOutput3));
                surfaceProcessor2.renderer.registerOutputSurface(outputSurface3);
                surfaceProcessor2.outputSurfaces.put(surfaceOutput3, outputSurface3);
                return;
            case 28:
                ViewGroup viewGroup = (ViewGroup) this.firstArg;
                // The checks name the two values this action uses, the container and the runner.
                Preconditions.checkNotNull("$container", viewGroup);
                TransitionRunner transitionRunner = (TransitionRunner) this.secondArg;
                Preconditions.checkNotNull("this$0", transitionRunner);
                viewGroup.endViewTransition(null);
                TransitionState transitionState = transitionRunner.state;
                throw null;
            default:
                ((HandlerExecutor) this.firstArg).dispatchAdapter = (DispatchAdapter) this.secondArg;
                return;
        }
    }
}
