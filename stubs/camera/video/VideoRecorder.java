// Stand-in for CameraX's PendingRecording / Recording (and the Recorder's surface future) under the
// name the code calls. The camera is a device: start() writes the output file it is given (an MP4
// header and a media box growing at the camera's video and audio bitrates), hands a frame to the
// camera's effect each second and reports start, status and finalize events to the listener.
package camera.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import future.ResultSink;
import future.StreamHandle;
import util.ValueConsumer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Executor;

public final class VideoRecorder implements AutoCloseable {
    /** What the recording is written to: the output options the recorder is built with provide it. */
    public interface Output {
        File getFile();

        /** 0 means no limit. */
        long getFileSizeLimit();
    }

    public static final int ERROR_NONE = 0;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_FILE_SIZE_LIMIT_REACHED = 2;
    public static final int ERROR_INSUFFICIENT_STORAGE = 3;
    public static final int ERROR_NO_VALID_DATA = 8;

    /** Status events come once a second. */
    public static final long STATUS_INTERVAL_MS = 1000L;

    private static final int HEADER_SIZE = 32;

    public final Context context;
    public final VideoCamera camera;
    public final Output output;
    public final Executor executor;
    private final ResultSink surfaceFuture = new ResultSink();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;

    public boolean audioEnabled;
    public boolean started;
    public boolean finalized;
    public long startNanos;
    public long recordedBytes;
    private RandomAccessFile file;
    private Executor listenerExecutor;
    private ValueConsumer listener;

    public VideoRecorder(Context context, VideoCamera camera, Output output) {
        this.context = context;
        this.camera = camera;
        this.output = output;
        this.executor = command -> this.handler.post(command);
        // The camera stand-in has its surface at once.
        this.surfaceFuture.set(null);
    }

    public VideoRecorder withAudioEnabled() {
        this.audioEnabled = true;
        return this;
    }

    public StreamHandle surfaceFuture() {
        return this.surfaceFuture;
    }

    /** Starts writing; the returned handle (this) stops the recording on close(). */
    public VideoRecorder start(Executor listenerExecutor, ValueConsumer listener) {
        synchronized (this) {
            if (this.started) {
                throw new IllegalStateException("A recording can only be started once.");
            }
            this.started = true;
            this.listenerExecutor = listenerExecutor;
            this.listener = listener;
        }
        File target = this.output == null ? null : this.output.getFile();
        if (target == null) {
            throw new IllegalArgumentException("The output file is missing.");
        }
        try {
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            RandomAccessFile out = new RandomAccessFile(target, "rw");
            out.setLength(0L);
            out.write(header());
            this.file = out;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open the output file " + target, e);
        }
        this.startNanos = SystemClock.elapsedRealtimeNanos();
        this.recordedBytes = 0L;
        deliver(new RecordingStopped(this));
        this.handler.postDelayed(this.tick, STATUS_INTERVAL_MS);
        return this;
    }

    public void stop() {
        finish(this.recordedBytes > 0L ? ERROR_NONE : ERROR_NO_VALID_DATA, null);
    }

    @Override
    public void close() {
        stop();
    }

    private void onTick() {
        synchronized (this) {
            if (this.finalized || this.file == null) {
                return;
            }
        }
        long limit = this.output.getFileSizeLimit();
        // A second of media at the camera's bitrates.
        long chunk = (this.camera.videoBitrate + (this.audioEnabled ? this.camera.audioBitrate : 0)) / 8;
        if (limit > 0L) {
            chunk = Math.max(0L, Math.min(chunk, limit - HEADER_SIZE - this.recordedBytes));
        }
        try {
            if (chunk > 0L) {
                this.file.seek(HEADER_SIZE + this.recordedBytes);
                this.file.write(new byte[(int) chunk]);
                this.recordedBytes += chunk;
            }
        } catch (IOException e) {
            finish(ERROR_INSUFFICIENT_STORAGE, e);
            return;
        }
        this.camera.produceFrame();
        long nanos = SystemClock.elapsedRealtimeNanos() - this.startNanos;
        deliver(new RecordingStatus(this, nanos, this.recordedBytes));
        if (limit > 0L && HEADER_SIZE + this.recordedBytes >= limit) {
            finish(ERROR_FILE_SIZE_LIMIT_REACHED, null);
            return;
        }
        this.handler.postDelayed(this.tick, STATUS_INTERVAL_MS);
    }

    private void finish(int error, Throwable cause) {
        RandomAccessFile out;
        synchronized (this) {
            if (!this.started || this.finalized) {
                return;
            }
            this.finalized = true;
            out = this.file;
            this.file = null;
        }
        this.handler.removeCallbacks(this.tick);
        if (out != null) {
            try {
                // The media box size covers its 8-byte header and the bytes written.
                out.seek(24L);
                out.writeInt((int) Math.min(Integer.MAX_VALUE, 8L + this.recordedBytes));
                out.close();
            } catch (IOException e) {
                if (cause == null) {
                    cause = e;
                    error = ERROR_UNKNOWN;
                }
            }
        }
        // As with CameraX, a recording that holds no media leaves no file behind.
        if (error == ERROR_NO_VALID_DATA && this.output.getFile() != null) {
            this.output.getFile().delete();
        }
        deliver(new RecordingFinished(this, error, cause));
    }

    private void deliver(Object event) {
        ValueConsumer target = this.listener;
        Executor on = this.listenerExecutor;
        if (target == null || on == null || event == null) {
            return;
        }
        on.execute(() -> target.accept(event));
    }

    /** ftyp box (24 bytes, brand isom) then the header of an mdat box whose size is set on finalize. */
    private static byte[] header() {
        byte[] bytes = new byte[HEADER_SIZE];
        putInt(bytes, 0, 24);
        putAscii(bytes, 4, "ftyp");
        putAscii(bytes, 8, "isom");
        putInt(bytes, 12, 512);
        putAscii(bytes, 16, "isom");
        putAscii(bytes, 20, "mp42");
        putInt(bytes, 24, 8);
        putAscii(bytes, 28, "mdat");
        return bytes;
    }

    private static void putInt(byte[] bytes, int at, int value) {
        bytes[at] = (byte) (value >>> 24);
        bytes[at + 1] = (byte) (value >>> 16);
        bytes[at + 2] = (byte) (value >>> 8);
        bytes[at + 3] = (byte) value;
    }

    private static void putAscii(byte[] bytes, int at, String text) {
        for (int i = 0; i < 4; i++) {
            bytes[at + i] = (byte) text.charAt(i);
        }
    }
}
