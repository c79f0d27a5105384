package app.bridge;

/** The reply channel of one billing request of the web page: the page's callback for it. */
public interface ResponseChannel extends ResultCallback {
}
