package overlay;

import android.media.MediaPlayer;
import android.widget.Toast;

import br.com.obrevex.copilot.CameraRecordingPlayerActivity;

/**
 * A recording the player cannot play closes the player with a short message. Returning true tells
 * the VideoView the error was handled, so it shows no dialog of its own.
 */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final CameraRecordingPlayerActivity activity;

    public PlayerErrorListener(CameraRecordingPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        Toast.makeText(activity, "Não foi possível reproduzir esta gravação.", Toast.LENGTH_SHORT).show();
        activity.finish();
        return true;
    }
}
