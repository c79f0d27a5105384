/*
 * Keeps one account's camera recordings: media files in an account-scoped directory, where
 * .mp4.part files become .mp4 files, a JSON manifest describing each recording, and
 * SharedPreferences holding recorder state, heartbeat and settings. Manifest writers hold the
 * shared storeLock, read the whole array, edit it and rewrite it atomically, so every change is a
 * read-modify-write under that lock. Finished recordings are queued on a single background thread
 * that copies them into the device gallery outside that lock and then records the result in the
 * manifest. Listing first recovers leftover part files and adopts unlisted playable videos, then
 * prunes stale entries and schedules pending gallery copies.
 */
package app.overlay;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.AtomicFile;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.camera.StringUtils;
import app.tasks.SelectableComparator;
import app.tasks.TaskRunnable2;

public final class RecordingStore {
  /**
   * Static monitor for the manifest and media directory, so every instance shares it, including
   * stores for different accounts.
   */
  public static final Object storeLock = new Object();
  /**
   * Keys of the form "accountId/fileName" for queued gallery exports; a key already present blocks
   * a second queueing of the same file. Here a key is removed only when the executor rejects the
   * task.
   */
  public static final ConcurrentHashMap.KeySetView<String, Boolean> pendingGalleryKeys =
      ConcurrentHashMap.newKeySet();
  /**
   * One worker thread, so gallery copies run one at a time in submission order.
   */
  public static final ExecutorService galleryExecutor =
      Executors.newSingleThreadExecutor(new NamedThreadFactory(1));

  /**
   * Allowed storage caps in decimal bytes, 4 GB to 64 GB; a stored limit counts only if it equals
   * one of these exactly.
   */
  public static final long[] storageLimitOptions = {
    4_000_000_000L,
    8_000_000_000L,
    16_000_000_000L,
    32_000_000_000L,
    64_000_000_000L
  };

  /**
   * Exact match by linear scan: 8_000_000_000L passes, while 8_589_934_592L is rejected and
   * callers fall back to 8 GB.
   */
  public static boolean isStorageLimitOption(long value) {
    for (long option : storageLimitOptions) if (value == option) return true;
    return false;
  }

  /**
   * Accepts 1 through 10 inclusive; 0 or 11 fail, and callers then use the default of 5.
   */
  public static boolean isValidSegmentMinutes(int minutes) {
    return minutes >= 1 && minutes <= 10 && (minutes - 1) % 1 == 0;
  }

  /**
   * Case-sensitive match against the four ids; a null profile returns false because the constant
   * is the receiver of equals.
   */
  public static boolean isQualityProfile(String profile) {
    return "economy".equals(profile) || "balanced".equals(profile)
        || "high".equals(profile) || "maximum".equals(profile);
  }

  /**
   * Null or unknown ids fall back to "balanced", which shares 480p with "economy" but uses 1.5
   * Mbit/s of video instead of 1 Mbit/s.
   */
  public static QualityProfile qualityProfileFor(String profile) {
    String id = isQualityProfile(profile) ? profile : "balanced";
    if ("economy".equals(id)) return new QualityProfile(id, "Econômica", "480p", 1_000_000);
    if ("high".equals(id)) return new QualityProfile(id, "Alta", "720p", 3_000_000);
    if ("maximum".equals(id)) return new QualityProfile(id, "Máxima", "1080p", 5_000_000);
    return new QualityProfile(id, "Equilibrada", "480p", 1_500_000);
  }

  /**
   * Lists the four profiles in a fixed order, from lowest to highest bitrate, each serialized by
   * QualityProfile.toJson.
   */
  public static JSONArray qualityOptionsJson() {
    JSONArray out = new JSONArray();
    out.put(qualityProfileFor("economy").toJson());
    out.put(qualityProfileFor("balanced").toJson());
    out.put(qualityProfileFor("high").toJson());
    out.put(qualityProfileFor("maximum").toJson());
    return out;
  }

  public final Context appContext;
  public final SharedPreferences prefs;
  /**
   * Directory holding this account's .mp4 and .mp4.part files, and the only root
   * resolveRecordingFile accepts.
   */
  public final File accountDir;
  /**
   * Manifest path, always under internal app storage, even when media lives on external app
   * storage.
   */
  public final File manifestFile;
  public final String accountId;
  /**
   * Same object as storeLock, so blocks synchronized on either name exclude each other, and nested
   * entry is reentrant.
   */
  public final Object fileLock = storeLock;

  /**
   * "stopping" counts as active here; some callers list only the first three states when a
   * stopping session must not count.
   */
  public static boolean isActiveState(String state) {
    return "starting".equals(state) || "active".equals(state) || "paused".equals(state) || "stopping".equals(state);
  }

  /**
   * Reads the active account's preferences directly, without building a store or creating
   * directories. A heartbeat of 0 counts as live; otherwise it must be at most 10 s old. Example:
   * state "active" with a heartbeat 12 s old gives false, and "stopping" gives false unless
   * evenWhenStopping is set. Any RuntimeException gives false.
   */
  public static boolean isRecordingActiveFor(Context context, boolean evenWhenStopping) {
    if (!AccountContext.hasActiveAccount(context)) return false;
    String scope = AccountContext.hashAccountId(AccountContext.getActiveAccountId(context));
    if (!AccountContext.isValidHash(scope)) return false;
    try {
      SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
          AccountContext.scopedKey("obrevex_security_camera", scope), Context.MODE_PRIVATE);
      String state = prefs.getString("state", "idle");
      long heartbeat = prefs.getLong("heartbeat", 0L);
      boolean active = evenWhenStopping ? isActiveState(state) :
          "starting".equals(state) || "active".equals(state) || "paused".equals(state);
      return active && (heartbeat <= 0L || System.currentTimeMillis() - heartbeat <= 10_000L);
    } catch (RuntimeException ignored) { return false; }
  }

  /**
   * Rejects accounts without a valid hash before touching storage. mkdirs results are ignored
   * here, and createPartFile checks the directory again before writing. Preferences use the same
   * scoped name as isRecordingActiveFor.
   */
  public RecordingStore(Context context, String accountId) {
    appContext = context.getApplicationContext();
    if (!AccountContext.isValidHash(accountId)) throw new IllegalStateException("Conta autenticada obrigatória para acessar gravações.");
    this.accountId = accountId;
    File movies = appContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    if (movies != null) accountDir = new File(new File(movies, "obrevex-security-camera/accounts"), accountId);
    else accountDir = new File(new File(appContext.getFilesDir(), "camera-media/accounts"), accountId);
    if (!accountDir.exists()) accountDir.mkdirs();
    File metadataDir = new File(new File(appContext.getFilesDir(), "camera-recordings"), accountId);
    if (!metadataDir.exists()) metadataDir.mkdirs();
    manifestFile = new File(metadataDir, "camera_recordings.json");
    prefs = appContext.getSharedPreferences(AccountContext.scopedKey("obrevex_security_camera", accountId), Context.MODE_PRIVATE);
  }

  /**
   * Free space is measured outside the lock and directory size inside it. Cap: budget = max(0,
   * free − 256 MB) + used, then cap = min(limit, max(used, budget)). Example: used 2 GB, free 3
   * GB, limit 8 GB gives budget 4.744 GB, cap 4.744 GB, remaining 2.744 GB. If serialization
   * throws, the partly filled object is returned.
   */
  public final JSONObject getStatusJson() {
    JSONObject out = new JSONObject();
    try {
      long used;
      synchronized (storeLock) { used = directorySize(accountDir); }
      long available = availableBytes();
      long cap;
      synchronized (storeLock) {
        long budget = Math.max(0L, available - 256_000_000L) + used;
        long limit = prefs.getLong("storage_limit_bytes", 8_000_000_000L);
        if (!isStorageLimitOption(limit)) limit = 8_000_000_000L;
        cap = Math.min(limit, Math.max(used, budget));
      }
      String state = prefs.getString("state", "idle");
      long heartbeat = prefs.getLong("heartbeat", 0L);
      // A session is stalled when its state is active and its heartbeat is older than 10 s. It is
      // then reported as idle, inactive and with an interruption error. A zero heartbeat never
      // stalls.
      boolean stalled = isActiveState(state) && heartbeat > 0L
          && System.currentTimeMillis() - heartbeat > 10_000L;
      boolean active = !stalled && (
          "starting".equals(state) ||
          "active".equals(state) ||
          "paused".equals(state));
      out.put("state", stalled ? "idle" : state);
      // Reports the session camera first, then the preference, then "back".
      out.put("camera", prefs.getString("camera", prefs.getString("preferred_camera", "back")));
      out.put("active", active);
      out.put("usedBytes", used);
      out.put("capBytes", cap);
      // Re-read and validated on its own, with the same 8 GB default as the cap above.
      long storageLimitBytes = prefs.getLong("storage_limit_bytes", 8_000_000_000L);
      if (!isStorageLimitOption(storageLimitBytes)) storageLimitBytes = 8_000_000_000L;
      out.put("storageLimitBytes", storageLimitBytes);
      JSONArray storageLimitOptions = new JSONArray();
      for (long option : RecordingStore.storageLimitOptions) storageLimitOptions.put(option);
      out.put("storageLimitOptions", storageLimitOptions);
      out.put("policyCapBytes", storageLimitBytes);
      out.put("maxStorageBytes", 64_000_000_000L);
      out.put("remainingBytes", Math.max(0L, cap - used));
      out.put("deviceFreeBytes", available);
      out.put("storageReserveBytes", 256_000_000L);
      out.put("elapsedMs", prefs.getLong("elapsed_ms", 0L));
      out.put("sessionStartedAt", prefs.getLong("session_started_at", 0L));
      out.put("retentionMode", "manual");
      out.put("accountScoped", true);
      out.put("galleryAutoSave", true);
      out.put("galleryAlbum", "ObreVex - Gravações");
      out.put("galleryCopiesUseAdditionalSpace", true);
      // Falls back to 5 minutes when the stored value is outside 1 to 10.
      int segmentMinutes = prefs.getInt("segment_duration_minutes", 5);
      if (!isValidSegmentMinutes(segmentMinutes)) segmentMinutes = 5;
      out.put("segmentDurationMinutes", segmentMinutes);
      out.put("segmentDurationMinMinutes", 1);
      out.put("segmentDurationMaxMinutes", 10);
      out.put("segmentDurationStepMinutes", 1);
      String qualityId = prefs.getString("quality_profile", "balanced");
      if (!isQualityProfile(qualityId)) qualityId = "balanced";
      QualityProfile quality = qualityProfileFor(qualityId);
      out.put("qualityProfile", quality.id);
      out.put("qualityLabel", quality.label);
      out.put("qualityResolution", quality.resolution);
      out.put("qualityVideoBitrate", quality.videoBitrate);
      out.put("qualityAudioBitrate", 96_000L);
      out.put("qualityEstimatedBytesPerHour", quality.estimatedBytesPerHour);
      out.put("qualityOptions", qualityOptionsJson());
      out.put("error", stalled
          ? "A gravação anterior foi interrompida e não foi retomada automaticamente."
          : prefs.getString("last_error", ""));
    } catch (JSONException ignored) { }
    return out;
  }

  /**
   * An empty camera resolves to preferred_camera, then camera, then "back". The heartbeat is
   * stamped only for active states and set to 0 otherwise, which also clears stall detection.
   * apply() updates memory at once and writes to disk asynchronously.
   */
  public final void saveState(String state, String camera, String activeFile, long startedAt, long elapsedMs, String error) {
    if (camera == null || camera.isEmpty()) camera = prefs.getString("preferred_camera",
        prefs.getString("camera", "back"));
    prefs.edit()
        .putString("state", state)
        .putString("camera", camera)
        .putString("active_file", activeFile == null ? "" : activeFile)
        .putLong("session_started_at", Math.max(0L, startedAt))
        .putLong("elapsed_ms", Math.max(0L, elapsedMs))
        .putString("last_error", error == null ? "" : error)
        .putLong("heartbeat", isActiveState(state) ? System.currentTimeMillis() : 0L)
        .apply();
  }

  /**
   * AtomicFile writes the new content and swaps it in on finishWrite, and failWrite restores the
   * earlier file. Callers hold storeLock. An I/O error becomes an unchecked IllegalStateException,
   * which passes through the JSONException catches of the callers.
   */
  public final void writeManifest(JSONArray values) {
    AtomicFile file = new AtomicFile(manifestFile);
    FileOutputStream stream = null;
    try {
      stream = file.startWrite();
      stream.write(values.toString().getBytes(StandardCharsets.UTF_8));
      file.finishWrite(stream);
    } catch (IOException error) {
      if (stream != null) file.failWrite(stream);
      throw new IllegalStateException("Não foi possível registrar a gravação local.", error);
    }
  }

  /**
   * Blank names are ignored. Any earlier entry for the name is replaced by an "interrupted" entry
   * without media (size 0, mediaPresent false), and listRecordings keeps such an entry only while
   * no file by that name exists.
   */
  public final void recordInterrupted(String fileName, String camera, long startedAt,
                                 long durationMs, boolean hasVideo, boolean hasAudio) {
    if (fileName == null || fileName.trim().isEmpty()) return;
    synchronized (storeLock) {
    JSONArray values = readManifest();
    removeEntriesFor(values, fileName);
    JSONObject out = new JSONObject();
    try {
      out.put("filename", fileName);
      out.put("ownerScope", accountId);
      out.put("camera", "front".equals(camera) ? "front" : "back");
      out.put("startedAt", startedAt);
      out.put("finishedAt", System.currentTimeMillis());
      out.put("durationMs", Math.max(0L, durationMs));
      out.put("sizeBytes", 0L);
      out.put("status", "interrupted");
      out.put("hasVideo", hasVideo);
      out.put("hasAudio", hasAudio);
      out.put("mediaPresent", false);
      values.put(out);
      writeManifest(values);
    } catch (JSONException ignored) { }
    }
  }

  /**
   * findEntry parses the manifest a second time to keep the earlier entry's gallery fields before
   * removal, so a file already exported is not queued again. The thumbnail is built while
   * storeLock is held. Export is scheduled only after the manifest write succeeds and only when
   * gallerySaved is false.
   */
  public final void recordFinished(
      File file, String camera, long startedAt, long durationMs, boolean hasAudio) {
    synchronized (storeLock) {
    JSONArray values = readManifest();
    JSONObject previous = findEntry(file.getName());
    removeEntriesFor(values, file.getName());
    JSONObject out = new JSONObject();
    try {
      out.put("filename", file.getName());
      out.put("ownerScope", accountId);
      out.put("camera", "front".equals(camera) ? "front" : "back");
      out.put("startedAt", startedAt);
      out.put("finishedAt", System.currentTimeMillis());
      out.put("durationMs", Math.max(0L, durationMs));
      out.put("sizeBytes", Math.max(0L, file.length()));
      out.put("status", "valid");
      out.put("hasVideo", true);
      out.put("hasAudio", hasAudio);
      out.put("mediaPresent", true);
      if (previous != null) {
        for (String key : new String[] {
            "gallerySaved", "galleryUri", "galleryError", "galleryRetryAt"
        }) if (previous.has(key)) out.put(key, previous.opt(key));
      }
      if (!out.has("gallerySaved")) out.put("gallerySaved", false);
      // Gera a miniatura a partir do arquivo final.
      String thumbnail = createThumbnailDataUrl(file);
      if (!thumbnail.isEmpty()) out.put("thumbnailDataUrl", thumbnail);
      values.put(out);
      writeManifest(values);
      if (!out.optBoolean("gallerySaved", false)) scheduleGallerySave(file.getName());
    } catch (JSONException ignored) { }
    }
  }

  /**
   * Does nothing unless this store's account is the active one or when 8 keys are already pending
   * across all accounts. A duplicate key is dropped because add returns false, and a rejected task
   * frees its key so a later call can retry.
   */
  public final void scheduleGallerySave(String fileName) {
    String active = AccountContext.getActiveAccountHash(appContext);
    if (!accountId.equals(active)) return;
    if (pendingGalleryKeys.size() >= 8) return;
    String key = StringUtils.concat(accountId, "/", fileName);
    if (!pendingGalleryKeys.add(key)) return;
    try {
      galleryExecutor.execute(new TaskRunnable2(this, fileName, key, 14));
    } catch (RejectedExecutionException ignored) {
      pendingGalleryKeys.remove(key);
    }
  }

  // Copia para a galeria fora do lock do manifesto e registra o resultado em seguida.
  public final void saveToGallery(String fileName) throws IOException {
    // Work runs in three phases under different locks: validation under storeLock, the copy under
    // the gallery lock only, so manifest users are not blocked during I/O, and the result recorded
    // under storeLock again.
    File file;
    boolean recorded = false;
    // Checks that the account is still active, that the name resolves inside accountDir, and that
    // the manifest holds a valid video entry owned by this account; each failure throws
    // IOException.
    synchronized (storeLock) {
      if (!accountId.equals(AccountContext.getActiveAccountHash(appContext)))
        throw new IOException("A conta mudou antes de salvar.");
      file = resolveRecordingFile(fileName);
      if (file == null) throw new IOException("Gravação inválida.");
      JSONObject entry = findEntry(fileName);
      if (!file.isFile() || entry == null || !accountId.equals(entry.optString("ownerScope"))
          || !"valid".equals(entry.optString("status"))
          || !entry.optBoolean("hasVideo", false))
        throw new IOException("O vídeo finalizado não está disponível.");
    }
    Uri uri;
    synchronized (GalleryExporter.galleryLock) {
      // Checked again because the file may have changed after storeLock was released.
      if (!file.isFile() || file.length() <= 0L || !file.getName().endsWith(".mp4"))
        throw new IOException("O vídeo finalizado não está disponível.");
      if (!MediaProbeResult.probe(file).hasVideo) throw new IOException("O vídeo não está reproduzível.");
      if (!GalleryExporter.hasStoragePermission(appContext))
        throw new IOException("Autorize o armazenamento para salvar na galeria.");
      String displayName = GalleryExporter.buildDisplayName(file, accountId);
      // Below API 29 the exporter does the whole copy. From API 29 an existing gallery item with
      // the same display name is reused, so a retry after an unrecorded copy does not add a
      // duplicate.
      if (Build.VERSION.SDK_INT < 29) {
        uri = GalleryExporter.saveToGallery(appContext, file, displayName);
      } else {
        uri = GalleryExporter.findGalleryUri(appContext, displayName);
        if (uri == null) {
          // At least 256 MB must remain on shared storage after the copy: 1 GB free and a 900 MB
          // file leaves 100 MB, so the copy is refused.
          if (new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()).getAvailableBytes()
              - file.length() < 256_000_000L)
            throw new IOException("Falta espaço para a cópia na galeria. O vídeo permanece no ObreVex.");
          try {
            ContentValues values = new ContentValues();
            values.put("_display_name", displayName);
            values.put("mime_type", "video/mp4");
            values.put("relative_path", GalleryExporter.galleryFolder);
            values.put("datetaken", file.lastModified());
            // Keeps the item hidden from other apps until it is published below.
            values.put("is_pending", 1);
            uri = appContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) throw new IOException("A galeria não aceitou o vídeo.");
            try (OutputStream stream = appContext.getContentResolver().openOutputStream(uri, "w")) {
              GalleryExporter.copyFile(file, stream);
            }
            // Compares the written size with the source length to detect a short copy.
            try (ParcelFileDescriptor descriptor = appContext.getContentResolver().openFileDescriptor(uri, "r")) {
              if (descriptor == null || descriptor.getStatSize() != file.length())
                throw new IOException("Cópia incompleta na galeria.");
            }
            // Clearing is_pending publishes the item, and an update count of zero is treated as
            // failure.
            ContentValues published = new ContentValues();
            published.put("is_pending", 0);
            if (appContext.getContentResolver().update(uri, published, null, null) <= 0)
              throw new IOException("Não foi possível publicar o vídeo na galeria.");
          } catch (IOException | RuntimeException error) {
            // Any failure after the insert deletes the partial row, and runtime errors are wrapped
            // as IOException.
            if (uri != null) {
              try { appContext.getContentResolver().delete(uri, null, null); }
              catch (RuntimeException ignored) { }
            }
            throw error instanceof IOException ? (IOException) error
                : new IOException("Falha ao salvar na galeria.", error);
          }
        }
      }
    }
    // Marks only the first entry with this filename, and only if the file still exists and the
    // owner matches; the loop stops at that first match either way.
    synchronized (storeLock) {
      JSONArray values = readManifest();
      for (int i = 0; i < values.length(); i++) {
        JSONObject entry = values.optJSONObject(i);
        if (entry == null || !fileName.equals(entry.optString("filename"))) continue;
        if (file.isFile() && accountId.equals(entry.optString("ownerScope"))) {
          try {
            entry.put("gallerySaved", true);
            entry.put("galleryUri", uri.toString());
            entry.put("galleryError", "");
            entry.put("galleryRetryAt", 0L);
            writeManifest(values);
            recorded = true;
          } catch (JSONException error) {
            throw new IOException("Não foi possível registrar a cópia na galeria.", error);
          }
        }
        break;
      }
    }
    // When the result could not be recorded, the gallery copy is deleted so the gallery holds no
    // copy the manifest does not track.
    if (!recorded) {
      GalleryExporter.deleteFromGallery(appContext, file, accountId);
      throw new IOException("A gravação ou a conta mudou antes de concluir a cópia.");
    }
  }

  /**
   * The first matching unsaved entry of this account gets the error and a retry time 60 s ahead,
   * and listRecordings will not queue it again before then. Write failures are swallowed.
   */
  public final void markGalleryError(String fileName, String message) {
    synchronized (fileLock) {
      JSONArray values = readManifest();
      for (int i = 0; i < values.length(); i++) {
        JSONObject entry = values.optJSONObject(i);
        if (entry == null || !fileName.equals(entry.optString("filename"))
            || !accountId.equals(entry.optString("ownerScope"))
            || entry.optBoolean("gallerySaved", false)) continue;
        try {
          entry.put("galleryError", message == null ? "Não foi possível salvar na galeria." : message);
          entry.put("galleryRetryAt", System.currentTimeMillis() + 60_000L);
          writeManifest(values);
        } catch (JSONException | RuntimeException ignored) { }
        return;
      }
    }
  }

  /**
   * Part files holding a playable video are renamed and recorded, with camera and start time read
   * from the name. Empty unplayable parts are deleted, and non-empty unplayable ones are left in
   * place. Only deletions are counted in the return value.
   */
  public final int recoverPartialFiles() {
    synchronized (storeLock) {
    int removed = 0;
    File[] files = accountDir.listFiles();
    if (files == null) return 0;
    for (File file : files) {
      if (!file.isFile() || !file.getName().endsWith(".mp4.part")) continue;
      MediaProbeResult probe = MediaProbeResult.probe(file);
      if (probe.hasVideo) {
        try {
          File finished = finalizePartFile(file);
          recordFinished(finished,
              finished.getName().startsWith("camera_front_") ? "front" : "back",
              timestampOf(finished), probe.durationMs, probe.hasAudio);
        } catch (IOException ignored) { }
      } else if (file.length() == 0L && file.delete()) {
        removed++;
      }
    }
    return removed;
    }
  }

  /**
   * Names follow camera_<side>_<millis>.mp4.part; createNewFile fails instead of overwriting when
   * two calls land in the same millisecond.
   */
  public final File createPartFile(String camera) throws IOException {
    synchronized (fileLock) {
    if (!accountDir.exists() && !accountDir.mkdirs()) throw new IOException("Diretório local indisponível.");
    String side = "front".equals(camera) ? "front" : "back";
    File out = new File(accountDir, "camera_" + side + "_" + System.currentTimeMillis() + ".mp4.part");
    if (!out.createNewFile()) throw new IOException("Não foi possível reservar o arquivo local.");
    return out;
    }
  }

  /**
   * Strips the 5-character ".part": camera_back_1700.mp4.part becomes camera_back_1700.mp4. An
   * existing final file is deleted first, and the rename stays within accountDir.
   */
  public final File finalizePartFile(File partFile) throws IOException {
    synchronized (fileLock) {
    if (partFile == null || !partFile.exists()) throw new IOException("Arquivo temporário ausente.");
    String partName = partFile.getName();
    if (!partName.endsWith(".mp4.part")) throw new IOException("Arquivo temporário inválido.");
    File out = new File(accountDir, partName.substring(0, partName.length() - 5));
    if (out.exists() && !out.delete()) throw new IOException("Arquivo final já existe.");
    if (!partFile.renameTo(out)) throw new IOException("Não foi possível finalizar o arquivo local.");
    return out;
    }
  }

  /**
   * Recursive total; an unreadable directory adds 0, and negative lengths are clamped to 0.
   */
  public static long directorySize(File directory) {
    long total = 0L;
    File[] files = directory.listFiles();
    if (files == null) return total;
    for (File file : files) {
      if (file.isFile()) total += Math.max(0L, file.length());
      else if (file.isDirectory()) total += directorySize(file);
    }
    return total;
  }

  /**
   * A StatFs failure is reported as 0 free, which makes computeRecordingBudget return 0.
   */
  public final long availableBytes() {
    try { return new StatFs(accountDir.getAbsolutePath()).getAvailableBytes(); }
    catch (RuntimeException ignored) { return 0L; }
  }

  /**
   * Returns the byte budget for the next segment, or 0 to refuse recording. Example: used 1 GB,
   * free 5 GB, limit 8 GB gives afterReserve 4.744 GB, potential 5.744 GB, policyRemaining 4.744
   * GB, half of free 2.372 GB, so remaining is 2.372 GB and the budget is 300 MB. With 100 MB
   * remaining the budget is 100 MB.
   */
  public final long computeRecordingBudget() {
    synchronized (storeLock) {
    long required = directorySize(accountDir);
    long available = availableBytes();
    long afterReserve = available - 256_000_000L;
    long potential = Math.max(0L, afterReserve) + required;
    long limit = prefs.getLong("storage_limit_bytes", 8_000_000_000L);
    if (!isStorageLimitOption(limit)) limit = 8_000_000_000L;
    long policyRemaining = Math.max(0L, Math.min(limit, Math.max(required, potential)) - required);
    long freeRemaining = Math.max(0L, afterReserve);
    // Limita pela política e por metade do espaço livre acima da reserva.
    long remaining = Math.min(policyRemaining, freeRemaining / 2L);
    long budget = 300_000_000L;
    if (remaining > 0L && remaining < 300_000_000L) budget = remaining;
    // With remaining at 0 the budget stays 300 MB, exceeds remaining and yields 0; free space
    // below reserve plus budget also yields 0.
    if (budget > remaining || available < 256_000_000L + budget) return 0L;
    return budget;
    }
  }

  /**
   * Parses the digits between the last '_' and ".mp4": camera_front_1700000000000.mp4 gives
   * 1700000000000. Missing parts, non-numeric text or a non-positive value fall back to the
   * modification time, at least 1.
   */
  public static long timestampOf(File file) {
    String name = file.getName();
    try {
      String suffix = name.substring(name.lastIndexOf('_') + 1, name.indexOf(".mp4"));
      long parsed = Long.parseLong(suffix);
      if (parsed > 0L) return parsed;
    } catch (RuntimeException ignored) { }
    return Math.max(1L, file.lastModified());
  }

  /** The command handlers' name for currentState(). */
  public final String getStatus() {
    return currentState();
  }

  /** The command handlers' name for isActiveState. */
  public static boolean isRecordingStatus(String state) {
    return isActiveState(state);
  }

  /** The command handlers' name for resolveRecordingFile. */
  public final File resolveRecording(String fileName) {
    return resolveRecordingFile(fileName);
  }

  /** Counts the valid video entries of this account in the manifest. */
  public final int countRecordings() {
    // Counts from the manifest alone, without checking that files exist and without the recovery
    // or pruning listRecordings does.
    synchronized (storeLock) {
      JSONArray values = readManifest();
      int count = 0;
      for (int i = 0; i < values.length(); i++) {
        JSONObject entry = values.optJSONObject(i);
        if (entry != null && accountId.equals(entry.optString("ownerScope"))
            && "valid".equals(entry.optString("status"))
            && entry.optBoolean("hasVideo", false)) count++;
      }
      return count;
    }
  }

  /**
   * Applies the same 10 s stall rule as getStatusJson, but does not write "idle" back to the
   * preferences.
   */
  public final String currentState() {
    String state = prefs.getString("state", "idle");
    long heartbeat = prefs.getLong("heartbeat", 0L);
    return isActiveState(state) && heartbeat > 0L
        && System.currentTimeMillis() - heartbeat > 10_000L ? "idle" : state;
  }

  /**
   * Part files are recovered only when no session is running, so a recorder's open part is not
   * finalized under it. Manifest entries are then adopted, pruned and refreshed, and the result
   * lists only valid videos of this account.
   */
  public final JSONArray listRecordings() {
    synchronized (storeLock) {
    if (!isActiveState(currentState())) recoverPartialFiles();
    reconcileManifest();
    JSONArray source = readManifest();
    ArrayList<JSONObject> valid = new ArrayList<>();
    ArrayList<JSONObject> activeKept = new ArrayList<>();
    boolean changed = false;
    for (int i = 0; i < source.length(); i++) {
      JSONObject entry = source.optJSONObject(i);
      boolean validEntry = entry != null && accountId.equals(entry.optString("ownerScope"));
      if (validEntry) {
        File file = resolveRecordingFile(entry.optString("filename"));
        if (file != null && file.isFile()) {
          // When the file exists but the entry is not a valid video, the entry is dropped, and
          // reconcileManifest can adopt the file on a later listing if it probes as playable.
          if (!entry.optBoolean("hasVideo", false) || !"valid".equals(entry.optString("status"))) {
            validEntry = false;
          } else {
            try { entry.put("sizeBytes", Math.max(0L, file.length())); } catch (JSONException ignored) { validEntry = false; }
            if (validEntry) valid.add(entry);
          }
        } else if (!"interrupted".equals(entry.optString("status"))
            || entry.optBoolean("mediaPresent", true)) validEntry = false;
        else activeKept.add(entry);
      }
      if (!validEntry) changed = true;
    }
    // Rewrites only when something was dropped, with kept interrupted entries first and then valid
    // ones. Refreshed sizes reach disk only on such a rewrite.
    if (changed || valid.size() + activeKept.size() != source.length()) {
      activeKept.addAll(valid);
      JSONArray cleaned = new JSONArray();
      for (JSONObject entry : activeKept) cleaned.put(entry);
      writeManifest(cleaned);
    }
    // At most 2 exports are queued per listing, and only for unsaved entries whose retry time has
    // passed.
    Collections.sort(valid, new SelectableComparator(1));
    int pending = 0;
    for (JSONObject entry : valid) {
      if (!entry.optBoolean("gallerySaved", false)
          && entry.optLong("galleryRetryAt", 0L) <= System.currentTimeMillis()
          && pending < 2) {
        scheduleGallerySave(entry.optString("filename"));
        pending++;
      }
    }

    JSONArray out = new JSONArray();
    for (JSONObject entry : valid) out.put(entry);
    return out;
    }
  }

  /**
   * Rejects separators, "..", and names not ending in ".mp4". The canonical path must then stay
   * inside accountDir, which also catches links pointing out. The returned file need not exist.
   */
  public final File resolveRecordingFile(String fileName) {
    if (fileName == null || fileName.trim().isEmpty()) return null;
    String name = fileName.trim();
    if (name.contains("/") || name.contains("\\")
        || !name.endsWith(".mp4") || name.contains("..")) return null;
    File file = new File(accountDir, name);
    try {
      String root = accountDir.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(root) ? file : null;
    } catch (IOException ignored) { return null; }
  }

  /**
   * Parses the manifest again on each call and returns the first match; changes to the returned
   * object are not saved unless the caller writes its own array.
   */
  public final JSONObject findEntry(String fileName) {
    JSONArray values = readManifest();
    for (int i = 0; i < values.length(); i++) {
      JSONObject entry = values.optJSONObject(i);
      if (entry != null && fileName.equals(entry.optString("filename"))) return entry;
    }
    return null;
  }

  /**
   * Adopts .mp4 files in accountDir that are not listed as a valid video of this account, when a
   * probe finds video. Each adoption rewrites the manifest through recordFinished; unplayable
   * orphans are left unlisted.
   */
  public final void reconcileManifest() {
    JSONArray values = readManifest();
    HashSet<String> known = new HashSet<>();
    for (int i = 0; i < values.length(); i++) {
      JSONObject entry = values.optJSONObject(i);
      if (entry == null || !accountId.equals(entry.optString("ownerScope"))
          || !"valid".equals(entry.optString("status"))
          || !entry.optBoolean("hasVideo", false)) continue;
      known.add(entry.optString("filename"));
    }
    File[] files = accountDir.listFiles();
    if (files == null) return;
    for (File file : files) {
      if (!file.isFile() || !file.getName().endsWith(".mp4") || known.contains(file.getName())) continue;
      MediaProbeResult probe = MediaProbeResult.probe(file);
      if (probe.hasVideo) {
        recordFinished(file,
            file.getName().startsWith("camera_front_") ? "front" : "back",
            timestampOf(file), probe.durationMs, probe.hasAudio);
      }
    }
  }

  /**
   * AtomicFile.openRead restores the .bak file when one exists, which is why a lone backup also
   * counts. Lines are joined without separators, which JSON parsing tolerates. Any read or parse
   * error returns an empty array, and the next write then starts from that array.
   */
  public final JSONArray readManifest() {
    File backup = new File(manifestFile.getPath() + ".bak");
    if (!manifestFile.isFile() && !backup.isFile()) return new JSONArray();
    StringBuilder text = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(new AtomicFile(manifestFile).openRead(), StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) text.append(line);
      return new JSONArray(text.toString());
    } catch (IOException | JSONException ignored) { return new JSONArray(); }
  }

  /**
   * Takes the sync frame nearest time 0 and scales it to width 320, keeping the aspect ratio:
   * 1280×720 becomes 320×180. Returns a JPEG data URL at quality 68 with unwrapped base64, or ""
   * on any failure.
   */
  public static String createThumbnailDataUrl(File videoFile) {
    if (!videoFile.isFile()) return "";
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    Bitmap frame = null;
    Bitmap scaled = null;
    try {
      retriever.setDataSource(videoFile.getAbsolutePath());
      // Usa o quadro de sincronização mais próximo do início.
      frame = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
      if (frame == null || frame.getWidth() <= 0 || frame.getHeight() <= 0) return "";
      int targetWidth = 320;
      int targetHeight = Math.max(1, Math.round((float) frame.getHeight() / frame.getWidth()
          * targetWidth));
      scaled = Bitmap.createScaledBitmap(frame, targetWidth, targetHeight, true);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      if (!scaled.compress(Bitmap.CompressFormat.JPEG, 68, output)) return "";
      return "data:image/jpeg;base64," + Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    } catch (RuntimeException ignored) {
      return "";
    } finally {
      try { retriever.release(); } catch (Exception ignored) { }
      // createScaledBitmap can return the source itself when sizes match, so the frame is recycled
      // only once.
      if (scaled != null && scaled != frame && !scaled.isRecycled()) scaled.recycle();
      if (frame != null && !frame.isRecycled()) frame.recycle();
    }
  }

  /**
   * Walks backward so removals do not shift indexes not yet visited, and also removes null or
   * non-object elements.
   */
  public static void removeEntriesFor(JSONArray values, String fileName) {
    for (int i = values.length() - 1; i >= 0; i--) {
      JSONObject entry = values.optJSONObject(i);
      if (entry == null || fileName.equals(entry.optString("filename"))) values.remove(i);
    }
  }

  /**
   * Uses the raw stored state, not currentState, so a stalled session still blocks the change.
   * Both keys are updated, so the status and later saves agree.
   */
  public final boolean setPreferredCamera(String camera) {
    if (!"front".equals(camera) && !"back".equals(camera)) return false;
    String state = prefs.getString("state", "idle");
    if (isActiveState(state)) return false;
    prefs.edit().putString("preferred_camera", camera)
        .putString("camera", camera).apply();
    return true;
  }

}
