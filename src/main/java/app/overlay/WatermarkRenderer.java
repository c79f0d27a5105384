/*
 * Owns a dedicated HandlerThread, a WatermarkPipeline bound to its looper, and the paints and
 * matrices used to draw a text overlay. The constructor starts the thread, builds the pipeline on
 * that looper, then runs an initial task on the render thread. close releases the pipeline first
 * and then quits the thread.
 */
package app.overlay;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Objects;

import app.camera.DispatchAdapter;
import app.executor.HandlerExecutor;
import app.render.WatermarkPipeline;
import app.surface.RenderSurface;
import app.tasks.TaskRunnable;

// Encapsula o renderer e o lifecycle da thread; close é idempotente e também é usado em falhas parciais do construtor.
public final class WatermarkRenderer implements AutoCloseable {
    public final HandlerThread thread = new HandlerThread("obrevex-camera-watermark");
    public final WatermarkPipeline renderer;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Matrix matrix = new Matrix();
    public final Matrix inverseMatrix = new Matrix();
    public final float[] srcPoints = new float[6];
    public final float[] dstPoints = new float[6];
    public boolean closed;

    public WatermarkRenderer(CameraSource source) {
        // Starting the thread first means getLooper waits for the looper instead of returning
        // null.
        thread.start();
        // The text is near-opaque white and the shadow is translucent black.
        textPaint.setColor(Color.argb(235, 255, 255, 255));
        textPaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        shadowPaint.setColor(Color.argb(110, 0, 0, 0));
        try {
            Looper looper = thread.getLooper();
            Handler handler = new Handler(looper);
            HandlerExecutor executor = new HandlerExecutor(handler);
            RenderSurface surface = executor.target;
            renderer = new WatermarkPipeline(surface, executor, source);
        } catch (RuntimeException exception) {
            // renderer was never assigned, so close cannot be used here. The thread is quit
            // directly instead.
            thread.quitSafely();
            throw exception;
        }
        try {
            DispatchAdapter adapter = new DispatchAdapter(16, this);
            HandlerExecutor executor = renderer.executor;
            Objects.requireNonNull(executor);
            TaskRunnable task = new TaskRunnable(executor, 29, adapter);
            Thread current = Thread.currentThread();
            Handler handler = executor.handler;
            // The task runs inline if this is already the render thread and is posted otherwise.
            // In the posted case the constructor may return before the task has run.
            if (current == handler.getLooper().getThread()) task.run();
            else handler.post(task);
        } catch (RuntimeException exception) {
            // From this point renderer exists, so close releases both the pipeline and the thread.
            close();
            throw exception;
        }
    }

    @Override
    public final synchronized void close() {
        if (closed) return;
        closed = true;
        // The finally block quits the thread even if renderer.close throws.
        try { renderer.close(); } finally { thread.quitSafely(); }
    }
}
