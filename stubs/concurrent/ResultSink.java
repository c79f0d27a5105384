// Stand-in for Guava's FutureCallback under the name the code calls.
package concurrent;

public interface ResultSink {
    void onSuccess(Object result);

    void onFailure(Throwable error);
}
