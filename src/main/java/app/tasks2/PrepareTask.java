package app.tasks2;

import android.media.MediaPlayer;

import app.overlay.AlarmPlaybackRunnable;
import app.overlay.SirenPlayer;

import java.io.File;

/**
 * Preparo do alarme fora da thread principal (tipo 1): grava o arquivo da sirene, prepara o player e
 * entrega-o à thread principal, que só o inicia se este alarme ainda for o atual.
 */
public final class PrepareTask implements Runnable {
    public final SirenPlayer siren;
    public final int token;
    public final int level;
    public final int kind;

    public PrepareTask(SirenPlayer siren, int token, int level, int kind) {
        this.siren = siren;
        this.token = token;
        this.level = level;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A newer alarm or a stop while queued makes this one stale.
        if (!siren.isCurrent(token)) return;
        MediaPlayer player = null;
        try {
            File file = siren.buildSirenFile();
            player = new MediaPlayer();
            player.setAudioAttributes(siren.audioAttributes);
            player.setDataSource(file.getPath());
            player.prepare();
            siren.handler.post(new AlarmPlaybackRunnable(siren, token, player, 1));
        } catch (Exception error) {
            if (player != null) player.release();
            siren.handler.post(() -> {
                if (siren.isCurrent(token)) {
                    siren.stopPlayback();
                    siren.reportFailure("sound-error", "Não foi possível preparar o alarme. Tente novamente.");
                }
            });
        }
    }
}
