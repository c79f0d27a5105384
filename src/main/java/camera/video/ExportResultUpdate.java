package camera.video;

import android.widget.Toast;

import br.com.obrevex.copilot.MainActivity;

/**
 * Tells the user, on the main thread, how a recording's export to a chosen document ended
 * (BackgroundTask kind 10).
 */
public final class ExportResultUpdate implements Runnable {
    public final MainActivity host;
    public final String exportName;
    public final boolean success;
    public final String message;

    public ExportResultUpdate(MainActivity host, String exportName, boolean success, String message) {
        this.host = host;
        this.exportName = exportName;
        this.success = success;
        this.message = message;
    }

    @Override
    public void run() {
        if (host.isFinishing() || host.isDestroyed()) return;
        host.updateRecordingStatus(exportName, message, success);
        String text = success ? "Vídeo exportado: " + exportName + "." : message;
        if (text != null && !text.isEmpty()) Toast.makeText(host, text, Toast.LENGTH_LONG).show();
    }
}
