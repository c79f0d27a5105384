/*
 * Once playback is prepared, resumes the video at the saved position. If the account is no longer
 * active, it closes the player instead, so playback does not continue after an account change.
 */
package app.overlay;

import android.media.MediaPlayer;

import br.com.obrevex.copilot.CameraRecordingPlayerActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final CameraRecordingPlayerActivity activity;

    public VideoPreparedListener(CameraRecordingPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        CameraRecordingPlayerActivity a = activity;
        if (!a.isAccountActive()) {
            a.finish();
            return;
        }
        a.videoView.seekTo(a.savedPosition);
        a.videoView.start();
    }
}
