// Stand-in for a media player's listener (state, size and reset events) under the name the code
// calls.
package app.media;

public interface MediaListener {
    void onStateChanged(int oldState, int newState, int reason, boolean playWhenReady);

    void onDimensionsChanged(int width, int height, int unappliedRotationDegrees, int pixelRatio);

    void onReset();
}
