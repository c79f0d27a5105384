package app.overlay;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.tasks2.PrepareTask;

import br.com.obrevex.copilot.CommunityMonitorService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class SirenPlayer {
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
    public static volatile String lastSource = "";
    public static volatile String lastState = "idle";
    public static volatile String lastMessage = "Nenhum teste executado.";
    public final Context context;
    public final String signature;
    public final AudioManager audioManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AtomicInteger generation = new AtomicInteger();
    public final AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(4).setContentType(4).build();
    public AudioFocusRequest focusRequest;
    public MediaPlayer player;
    public int volume = 85;
    public long lastPlayTime = -100000L;
    public AreasMapTextConsumer listener;
    public Runnable stopCallback;
    public volatile boolean disabled;

    public SirenPlayer(Context context) {
        this.context = context.getApplicationContext();
        this.signature = AccountContext.getActiveAccountHash(this.context);
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        EXECUTOR.execute(new ActionRunnable(1));
    }

    public File buildSirenFile() throws IOException {
        short[] samples = CaptureUtils.generateChirp();
        File file = new File(this.context.getCacheDir(), "acme-area-siren-v3.wav");
        if (file.isFile() && file.length() == 44L + samples.length * 2L) {
            return file;
        }
        ByteBuffer wav = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(36 + samples.length * 2).put("WAVE".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        wav.put("fmt ".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        wav.putInt(44100).putInt(44100 * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(samples.length * 2);
        for (short sample : samples) {
            wav.putShort(sample);
        }
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(wav.array());
        }
        return file;
    }

    public boolean isCurrent(int value) {
        return this.isActive() && this.generation.get() == value;
    }

    public void reportFailure(String state, String message) {
        this.report(state, message);
        if (this.isActive() && this.stopCallback != null) {
            this.stopCallback.run();
        }
    }

    public void playAlarm(int source, boolean enabled, final JSONObject json, final int volumeLevel) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.handler.post(() -> this.playAlarm(source, enabled, json, volumeLevel));
            return;
        }
        if (!this.isActive() || this.audioManager == null || source < 0) {
            return;
        }
        if (!enabled && CommunityMonitorService.isPaused()) {
            return;
        }
        boolean soundEnabled = json == null ? CommunityHelper.isSoundEnabled(this.context) : json.optBoolean("sound", false);
        if (!soundEnabled) {
            this.report("disabled", "Alarme desligado.");
            return;
        }
        if (this.audioManager.getMode() != 0) {
            this.reportFailure("call", "Alarme suspenso durante chamada.");
            return;
        }
        final int level = Math.max(0, Math.min(100, json == null ? CommunityHelper.getPrefs(this.context).getInt("volume", 85) : json.optInt("volume", 85)));
        if (level == 0 || this.audioManager.getStreamVolume(4) == 0) {
            this.reportFailure("zero-volume", "Volume zerado. Ajuste este controle e o volume de alarmes do celular.");
            return;
        }
        final long now = SystemClock.elapsedRealtime();
        if (now - this.lastPlayTime < 2000L) {
            this.reportFailure("throttled", "Aguarde dois segundos para repetir.");
            return;
        }
        this.stopPlayback();
        this.volume = level;
        final int token = this.generation.get();
        this.focusRequest = new AudioFocusRequest.Builder(2).setAudioAttributes(this.audioAttributes).setWillPauseWhenDucked(false).setOnAudioFocusChangeListener(new AlarmAudioFocusListener(this, token), this.handler).build();
        boolean granted = false;
        try {
            granted = this.audioManager.requestAudioFocus(this.focusRequest) == 1;
        }
        catch (RuntimeException e) {
            // a failed request counts as denied
        }
        if (!granted) {
            this.focusRequest = null;
            this.reportFailure("focus-denied", "O Android não liberou o áudio. Confira chamadas e tente novamente.");
            return;
        }
        this.lastPlayTime = now;
        this.report("preparing", "Preparando alarme…");
        EXECUTOR.execute(new PrepareTask(this, token, level, 1));
    }

    public void setVolume(int volume) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.handler.post(new AlarmPrepareRunnable(this, volume, 0));
            return;
        }
        if (!this.isActive()) {
            return;
        }
        this.volume = Math.max(0, Math.min(100, volume));
        if (this.player != null) {
            try {
                float f = Math.max(0, Math.min(100, this.volume)) / 100.0f;
                float f2 = f * f;
                this.player.setVolume(f2, f2);
            }
            catch (IllegalStateException e) {
                // player not in a state that accepts volume changes
            }
        }
    }

    public void stopPlayback() {
        this.generation.incrementAndGet();
        MediaPlayer mediaPlayer = this.player;
        this.player = null;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.release();
        }
        AudioFocusRequest audioFocusRequest = this.focusRequest;
        this.focusRequest = null;
        if (this.audioManager != null && audioFocusRequest != null) {
            try {
                this.audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
            catch (RuntimeException e) {
                // focus is released anyway
            }
        }
    }

    public boolean isActive() {
        if (this.disabled || this.signature.isEmpty()) {
            return false;
        }
        String current = AccountContext.getActiveAccountHash(this.context);
        return this.signature.equals(current);
    }

    public void report(final String source, final String message) {
        if (!this.isActive()) {
            return;
        }
        lastSource = this.signature;
        lastState = source;
        lastMessage = message;
        if (this.listener != null) {
            this.listener.accept(message);
        }
    }
}
