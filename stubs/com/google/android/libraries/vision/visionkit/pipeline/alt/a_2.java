// Stand-in for ML Kit visionkit's native OCR pipeline interface: set-up calls return native handles,
// process calls a serialized result; the code's own implementation answers (no native pipeline).
package com.google.android.libraries.vision.visionkit.pipeline.alt;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface a_2 {
    long initialize(byte[] config, long frameBufferReleaseCallback, long frameManager, long resultsCallback,
            long isolationCallback, long reserved);

    long initializeFrameBufferReleaseCallback(long pipeline);

    long initializeFrameManager();

    long initializeIsolationCallback();

    long initializeResultsCallback();

    byte[] process(long pipeline, long timestampUs, long frameBuffer, byte[] data, int width, int height, int format,
            int rotation);

    byte[] processBitmap(long pipeline, long timestampUs, Bitmap bitmap, int width, int height, int rotation,
            int format);

    byte[] processYuvFrame(long pipeline, long timestampUs, ByteBuffer y, ByteBuffer u, ByteBuffer v, int width,
            int height, int yStride, int uvStride, int uvPixelStride, int rotation);
}
