/*
 * Performs one recording command off the UI thread and posts the resulting JSON back through
 * CommandTask with the caller's callback. Mode 0 deletes a recording file and its manifest
 * entries. Any other mode reports the recording store's status. Both modes first compare the
 * stored account scope with the hash of the currently active account, and answer with a failure
 * message if the account changed. This way a command issued for one account does not act on
 * another.
 */
package app.overlay;

import android.os.Build;

import app.bridge.ResultCallback;
import br.com.obrevex.copilot.MainActivity;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Executa um comando de gravação e publica o JSON final na UI.
public final class RecordingTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String scope;
    public final String requestId;
    public final RecordingStore store;
    public final String fileName;
    public final ResultCallback callback;

    public RecordingTask(
        MainActivity activity,
        String scope,
        String requestId,
        RecordingStore store,
        String fileName,
        ResultCallback callback,
        int mode
    ) {
        this.mode = mode;
        this.activity = activity;
        this.scope = scope;
        this.requestId = requestId;
        this.store = store;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Exclui a gravação indicada.
            case 0: {
                JSONObject payload;
                // The account check runs before the store lock is taken. The deletion itself runs
                // under storeLock, so the manifest read-modify-write does not interleave with
                // other code holding that lock.
                if (!scope.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(activity)))) {
                    payload = MainActivity.buildResult(requestId, "A conta mudou antes de excluir a gravação.", false);
                } else {
                    boolean deleted = false;
                    synchronized (RecordingStore.storeLock) {
                        File file = store.resolveRecordingFile(fileName);
                        // A missing or non-regular file skips straight to the failure result.
                        if (file != null && file.isFile()) {
                            boolean removable;
                            try {
                                JSONObject entry = store.findEntry(fileName);
                                // When galleryRemoved is true (API 29+, storage permission
                                // granted, or the manifest entry marked gallerySaved), the local
                                // file is deleted only if deleteFromGallery reports success.
                                boolean galleryRemoved = Build.VERSION.SDK_INT >= 29
                                    || GalleryExporter.hasStoragePermission(store.appContext)
                                    || (entry != null && entry.optBoolean("gallerySaved", false));
                                removable = !galleryRemoved || GalleryExporter.deleteFromGallery(store.appContext, file, store.accountId);
                            } catch (IOException | RuntimeException ignored) {
                                removable = false;
                            }
                            if (removable) {
                                // Manifest entries are dropped only after the file is really gone,
                                // so a failed delete leaves the listing intact.
                                deleted = file.delete();
                                if (deleted) {
                                    JSONArray manifest = store.readManifest();
                                    RecordingStore.removeEntriesFor(manifest, file.getName());
                                    store.writeManifest(manifest);
                                }
                            }
                        }
                    }
                    // One message covers all failures: a missing file, a failed gallery removal
                    // and a failed delete.
                    payload = deleted ? MainActivity.buildResult(requestId, "", true) : MainActivity.buildResult(requestId, "A gravação não existe ou não pôde ser apagada.", false);
                }
                // The result is handed to the UI thread instead of calling the callback from this
                // worker thread.
                activity.runOnUiThread(new CommandTask(activity, callback, payload, 8));
                return;
            }
            // Consulta o estado da câmera; neste modo o id da requisição vem em scope e o escopo da conta em requestId.
            default: {
                // The payload starts as a success and is replaced by a failure if the account
                // changed or an error occurs.
                JSONObject payload = MainActivity.buildResult(scope, "", true);
                try {
                    if (!requestId.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(activity)))) {
                        payload = MainActivity.buildResult(scope, "A conta mudou antes de carregar as gravações.", false);
                    } else {
                        JSONObject data = store.getStatusJson();
                        // Permission state is added to the store's status object before that
                        // object is nested under state.
                        data.put("permissionsGranted", activity.arePermissionsGranted());
                        payload.put("state", data);
                        // A non-empty fileName is reported back as the message. In this mode it
                        // carries text, not a file name.
                        if (!fileName.isEmpty()) payload.put("message", fileName);
                    }
                } catch (JSONException | RuntimeException ignored) {
                    // Any JSON or runtime error, including one from getStatusJson, replaces the
                    // whole payload with a generic failure.
                    payload = MainActivity.buildResult(scope, "Não foi possível consultar o estado da câmera.", false);
                }
                activity.runOnUiThread(new CommandTask(activity, callback, payload, 10));
            }
        }
    }
}
