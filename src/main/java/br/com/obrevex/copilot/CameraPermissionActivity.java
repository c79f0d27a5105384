/*
 * Asks for the camera, microphone, notification and storage permissions that are missing, then
 * starts a trip recording for the account passed in the intent. Before it asks, and again before
 * recording starts, it checks that the intent's account scope still matches the hash of the active
 * account. The `permissionPending`, `resumed` and `finished` flags gate `tryStartRecording`, so
 * recording starts only once the activity is resumed and no permission request is open. Every path
 * ends in `sendResultAndFinish`, which sends one package-limited broadcast whose error text is
 * empty on success.
 */
package br.com.obrevex.copilot;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import tasks.LongPressTask;

import app.overlay.GalleryExporter;
import app.overlay.RecordingStore;
import app.overlay.AccountContext;

import java.util.ArrayList;

public final class CameraPermissionActivity extends Activity {
  public static final int NONE = 0;
  public boolean permissionPending;
  public boolean resumed;
  public boolean finished;
  public String accountScope;
  public String cameraName;
  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    accountScope = getIntent().getStringExtra("accountScope");
    cameraName = getIntent().getStringExtra("camera");
    // Runs before anything is requested, so a scope from another account closes the activity with
    // an error and shows no permission dialog.
    if (!AccountContext.isValidHash(accountScope) || !accountScope.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(this)))) { sendResultAndFinish("A conta mudou. Reabra os atalhos na conta correta."); return; }
    // Restores the flag after recreation while the dialog is open, so a second request is not
    // issued.
    permissionPending = savedInstanceState != null && savedInstanceState.getBoolean("permissionPending");
    // Asks for nothing when a request is already open or everything is granted. In the granted
    // case, `onPostResume` starts the recording.
    if (permissionPending || TripRecordingService.hasCapturePermissions(this) && GalleryExporter.hasStoragePermission(this)) return;
    ArrayList<String> permissions = new ArrayList<>();
    // Only permissions not yet granted are added, so the dialog shows just the missing ones.
    for (String permission : new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO}) {
      if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) permissions.add(permission);
    }
    // The runtime notification permission exists only from API 33.
    if (Build.VERSION.SDK_INT >= 33 && checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
      permissions.add(android.Manifest.permission.POST_NOTIFICATIONS);
    }
    if (!GalleryExporter.hasStoragePermission(this)) permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Set before the request because `onPostResume` runs after `onCreate`, and `tryStartRecording`
    // must not start while the dialog is showing.
    permissionPending = true;
    requestPermissions(permissions.toArray(new String[0]), 4819);
  }
  @Override public final void onPostResume() {
    super.onPostResume();
    resumed = true;
    tryStartRecording();
  }
  @Override public final void onPause() { resumed = false; super.onPause(); }
  @Override public final void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("permissionPending", permissionPending);
    super.onSaveInstanceState(outState);
  }
  @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Ignores other request codes, and results that arrive after the activity has already reported
    // and finished.
    if (requestCode != 4819 || finished) return;
    permissionPending = false;
    // The decision comes from the helper checks, not from `grantResults`.
    if (!TripRecordingService.hasCapturePermissions(this) || !GalleryExporter.hasStoragePermission(this)) {
      sendResultAndFinish("Autorize câmera, microfone e, em Androids antigos, o armazenamento para salvar na galeria.");
      return;
    }
    // Posted to the decor view, so it runs on the main thread after this callback returns.
    getWindow().getDecorView().post(new LongPressTask(1, this));
  }
  public final void tryStartRecording() {
    // For example, after a grant, `permissionPending` becomes false and the next `onPostResume`
    // passes all three gates.
    if (finished || permissionPending || !resumed) return;
    // Checked again because the account can change while the permission dialog is showing.
    if (!AccountContext.isValidHash(accountScope) || !accountScope.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(this)))) { sendResultAndFinish("A conta mudou antes de iniciar a gravação."); return; }
    try {
      // When a recording is already active, nothing new starts, but success is still reported with
      // an empty error.
      if (!RecordingStore.isRecordingActiveFor(this, true)) TripRecordingService.startRecording(this, cameraName, accountScope);
      sendResultAndFinish("");
    } catch (RuntimeException error) {
      sendResultAndFinish(error.getMessage() == null ? "Não foi possível iniciar a câmera." : error.getMessage());
    }
  }
  @Override public final void onBackPressed() { sendResultAndFinish("A autorização da câmera foi cancelada."); }
  /**
   * The `finished` guard limits this to one broadcast. `setPackage` keeps delivery inside this
   * app, and passing `NONE` (0) twice turns off the closing animation.
   */
  public final void sendResultAndFinish(String error) {
    if (finished) return;
    finished = true;
    sendBroadcast(new Intent("br.com.obrevex.copilot.teste.camera.PERMISSION_RESULT").setPackage(getPackageName()).putExtra("accountScope", accountScope).putExtra("error", error));
    finish();
    overridePendingTransition(NONE, NONE);
  }
}
