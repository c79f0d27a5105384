package overlay;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import br.com.obrevex.copilot.CameraRecordingPlayerActivity;

import java.io.File;

/**
 * The player's toolbar buttons. Kind 0 is "Voltar" and closes the player; any other kind is
 * "Compartilhar" and opens the share sheet for the recording being played.
 */
public final class PlayerClickListener implements View.OnClickListener {
    public final CameraRecordingPlayerActivity activity;
    public final int kind;

    public PlayerClickListener(CameraRecordingPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        CameraRecordingPlayerActivity a = activity;
        switch (kind) {
            case 0:
                a.finish();
                return;
            default:
                // The file is looked up again, so a recording deleted or an account changed since
                // the player opened is not shared.
                File file = a.findRecordingFile();
                if (file == null) {
                    a.finish();
                    return;
                }
                try {
                    Uri uri = FileProvider.d(a, file, "br.com.obrevex.copilot.teste.fileprovider");
                    Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.putExtra(Intent.EXTRA_TITLE, file.getName());
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setClipData(ClipData.newRawUri("Gravação", uri));
                    a.startActivity(Intent.createChooser(share, "Compartilhar gravação"));
                } catch (RuntimeException error) {
                    Toast.makeText(a, "Nenhum aplicativo de compartilhamento está disponível.", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
