// Stand-in for the vision pipeline's teardown interface under the name the code calls: release the
// native handles and flush pending work.
package collectors;

public interface OcrTextCollector {
    void close(long pipeline, long frameBufferReleaseCallback, long frameManager, long resultsCallback, long isolationCallback);

    void flush();
}
