/*
 * Plays one saved recording for the account scope and file name given in the intent. It finishes
 * at once if that account is not active or the file cannot be found. The layout is built in code:
 * a toolbar with back, title and share, and a `VideoView` filling the rest. The video loads
 * through a `FileProvider` content URI. An account-change receiver is registered only after the
 * checks pass, and `onResume` checks the account again. The playback position is kept in
 * `savedPosition` across pause and in the saved state across recreation.
 */
package br.com.obrevex.copilot;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import compat.ReceiverRegistrar;

import app.overlay.ServiceStopReceiver;
import overlay.PlayerClickListener;
import overlay.PlayerErrorListener;
import app.overlay.VideoPreparedListener;
import app.overlay.RecordingStore;
import app.overlay.AccountContext;
import app.overlay.InsetsListener;

import java.io.File;

public final class CameraRecordingPlayerActivity extends Activity {
  public static final int NONE = 0;
  public String accountScope;
  public String fileName;
  public boolean receiverRegistered;
  public VideoView videoView;
  public int savedPosition;
  /**
   * Registered only after the checks in `onCreate` pass. `receiverRegistered` lets `onDestroy`
   * skip unregistering when the activity finished early.
   */
  public final ServiceStopReceiver accountChangeReceiver = new ServiceStopReceiver(this, 1);
  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    accountScope = getIntent().getStringExtra("accountScope");
    fileName = getIntent().getStringExtra("filename");
    // Returning here leaves `videoView` null, which is why `onPause`, `onSaveInstanceState` and
    // `onDestroy` check it.
    if (!isAccountActive()) { finish(); return; }
    File file = findRecordingFile();
    if (file == null) { finish(); return; }
    IntentFilter filter = new IntentFilter("br.com.obrevex.copilot.teste.ACCOUNT_CONTEXT_CHANGED");
    ReceiverRegistrar.register(this, accountChangeReceiver, filter);
    receiverRegistered = true;
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(Color.BLACK);
    root.setOnApplyWindowInsetsListener(new InsetsListener(1));
    LinearLayout toolbar = new LinearLayout(this);
    toolbar.setGravity(Gravity.CENTER_VERTICAL);
    TextView back = createTextView("Voltar");
    back.setOnClickListener(new PlayerClickListener(this, 0));
    toolbar.addView(back);
    TextView title = createTextView("Gravação");
    title.setGravity(Gravity.CENTER);
    // A width of 0 with weight 1 lets the title take all the space between the back and share
    // buttons.
    toolbar.addView(title, new LinearLayout.LayoutParams(0, dpToPx(56), 1));
    TextView share = createTextView("Compartilhar");
    share.setOnClickListener(new PlayerClickListener(this, 1));
    toolbar.addView(share);
    // A width of -1 is MATCH_PARENT, so the toolbar spans the screen at 56dp high.
    root.addView(toolbar, new LinearLayout.LayoutParams(-1, dpToPx(56)));
    FrameLayout videoFrame = new FrameLayout(this);
    videoView = new VideoView(this);
    videoFrame.addView(videoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
    // A height of 0 with weight 1 makes the video frame fill the vertical space below the toolbar.
    root.addView(videoFrame, new LinearLayout.LayoutParams(-1, 0, 1));
    setContentView(root);
    MediaController controller = new MediaController(this);
    // Anchoring to the frame places the playback controls over the video area.
    controller.setAnchorView(videoFrame);
    videoView.setMediaController(controller);
    videoView.setOnErrorListener(new PlayerErrorListener(this));
    videoView.setOnPreparedListener(new VideoPreparedListener(this));
    // Reads back the position stored in `onSaveInstanceState`. The default of 0 means playback
    // starts at the beginning.
    if (savedInstanceState != null) savedPosition = savedInstanceState.getInt("position", NONE);
    // The URI is built from the provider authority string, so playback reads the file through the
    // app's `FileProvider`.
    videoView.setVideoURI(FileProvider.d(this, file, "br.com.obrevex.copilot.teste.fileprovider"));
    // Asks for insets after the content view is set, so the listener attached to `root` is
    // applied.
    root.requestApplyInsets();
  }
  @Override public final void onPause() {
    if (videoView != null) {
      // Captured before pausing, in milliseconds, so the position survives the activity going to
      // the background.
      savedPosition = videoView.getCurrentPosition();
      videoView.pause();
    }
    super.onPause();
  }
  @Override public final void onResume() {
    super.onResume();
    // The account may have changed while the activity was in the background, and that ends
    // playback.
    if (!isAccountActive()) finish();
  }
  @Override public final void onSaveInstanceState(Bundle outState) {
    // Falls back to `savedPosition` when `videoView` is null, as after an early finish in
    // `onCreate`.
    outState.putInt("position", videoView == null ? savedPosition : videoView.getCurrentPosition());
    super.onSaveInstanceState(outState);
  }
  @Override public final void onDestroy() {
    if (videoView != null) videoView.stopPlayback();
    // Unregisters only when registration actually happened, which avoids an exception for a
    // receiver that was never registered.
    if (receiverRegistered) unregisterReceiver(accountChangeReceiver);
    super.onDestroy();
  }
  public final TextView createTextView(String text) {
    TextView view = new TextView(this);
    view.setText(text);
    view.setTextColor(Color.WHITE);
    view.setTextSize(14);
    view.setGravity(Gravity.CENTER);
    // Only horizontal padding is set; the 56dp minimum height sets the vertical size.
    view.setPadding(dpToPx(14), NONE, dpToPx(14), NONE);
    view.setMinHeight(dpToPx(56));
    return view;
  }
  /**
   * Returns null if the account is not active, if the store throws a RuntimeException, or if the
   * path is missing or is not a regular file, such as a directory.
   */
  public final File findRecordingFile() {
    if (!isAccountActive()) return null;
    try {
      File file = new RecordingStore(this, accountScope).resolveRecordingFile(fileName);
      return file == null || !file.isFile() ? null : file;
    } catch (RuntimeException error) { return null; }
  }
  public final boolean isAccountActive() {
    return AccountContext.isValidHash(accountScope) && accountScope.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(this)));
  }
  /**
   * For example, at density 2.75, 56dp becomes Math.round(154.0) = 154 pixels.
   */
  public final int dpToPx(int dp) { return Math.round(dp * getResources().getDisplayMetrics().density); }
}
