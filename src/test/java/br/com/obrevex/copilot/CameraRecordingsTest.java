package br.com.obrevex.copilot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.overlay.RecordingStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The recordings: status, delete, play, save to the gallery, export, through the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class CameraRecordingsTest {
    /** Signs in and records a 2-second trip; the finished file's name. */
    private static String recordATrip(MainActivity activity) throws Exception {
        TripRecordingService service = CameraRig.startFromPermissionScreen();
        RecordingStore store = CameraRig.store();
        CameraRig.until(() -> "active".equals(store.currentState()));
        CameraRig.advance(2);
        CameraRig.stop(service);
        return CameraRig.manifest().getJSONObject(0).getString("filename");
    }

    private static JSONObject send(MainActivity activity, String type, String filename) throws Exception {
        return AppHarness.send(activity, new JSONObject().put("type", type).put("filename", filename));
    }

    @Test
    public void showsTheStatusAndDeletesARecording() throws Exception {
        MainActivity activity = CameraRig.signedIn("driver-rec1");
        String name = recordATrip(activity);
        File file = CameraRig.store().resolveRecordingFile(name);
        JSONObject state = send(activity, "camera_state", "").getJSONObject("state");
        assertEquals("idle", state.getString("state"));
        assertEquals(file.length(), state.getLong("usedBytes"));
        assertTrue(state.getBoolean("permissionsGranted"));
        assertFalse(send(activity, "camera_delete", "../" + name).getBoolean("ok"));
        assertTrue(send(activity, "camera_delete", name).getBoolean("ok"));
        assertFalse(file.exists());
        assertEquals(0, CameraRig.manifest().length());
        assertFalse(send(activity, "camera_delete", name).getBoolean("ok"));
    }

    @Test
    public void playsARecordingUntilTheAccountChanges() throws Exception {
        MainActivity activity = CameraRig.signedIn("driver-rec2");
        String name = recordATrip(activity);
        assertEquals("A gravação não está disponível neste aparelho.", send(activity, "camera_play", "camera_back_1.mp4").getString("error"));
        assertTrue(send(activity, "camera_play", name).getBoolean("ok"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(name, open.getStringExtra("filename"));
        CameraRecordingPlayerActivity player = Robolectric.buildActivity(CameraRecordingPlayerActivity.class, open).setup().get();
        assertFalse(player.isFinishing());
        String uri = shadowOf(player.videoView).getVideoURIString();
        assertTrue(uri, uri.startsWith("content://br.com.obrevex.copilot.teste.fileprovider/") && uri.endsWith("/" + name));
        AppHarness.send(activity, new JSONObject().put("type", "auth_clear"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void savesARecordingToTheGallery() throws Exception {
        MainActivity activity = CameraRig.signedIn("driver-rec3");
        Gallery gallery = Robolectric.buildContentProvider(Gallery.class).create("media").get();
        String name = recordATrip(activity);
        RecordingStore store = CameraRig.store();
        byte[] video = Files.readAllBytes(store.resolveRecordingFile(name).toPath());
        // Each finished recording is copied on its own; the page's command copies it again once removed.
        CameraRig.until(() -> CameraRig.entry(name).optBoolean("gallerySaved"));
        assertArrayEquals(video, Files.readAllBytes(gallery.file(1).toPath()));
        gallery.rows.clear();
        JSONObject saved = send(activity, "camera_gallery", name);
        assertTrue(saved.toString(), saved.getBoolean("ok"));
        assertEquals(1, gallery.rows.size());
        ContentValues row = gallery.rows.get(1L);
        assertEquals("Trajetix_" + store.accountId.substring(0, 16) + "_" + name, row.getAsString("_display_name"));
        assertEquals(0, (int) row.getAsInteger("is_pending"));
        assertArrayEquals(video, Files.readAllBytes(gallery.file(1).toPath()));
        // Deleting the recording removes its gallery copy first.
        assertTrue(send(activity, "camera_delete", name).getBoolean("ok"));
        assertTrue(gallery.rows.isEmpty());
    }

    @Test
    public void exportsARecordingToAChosenDocument() throws Exception {
        MainActivity activity = CameraRig.signedIn("driver-rec4");
        String name = recordATrip(activity);
        assertTrue(send(activity, "camera_export", name).getBoolean("ok"));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2101, asked.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.intent.getAction());
        assertEquals(name, asked.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri destination = Uri.parse("content://documents/export/1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(destination, written);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(destination));
        JSONObject result = pageMessage(activity, "camera_export_result");
        assertTrue(result.toString(), result.getBoolean("ok"));
        assertEquals(name, result.getString("filename"));
        assertArrayEquals(Files.readAllBytes(CameraRig.store().resolveRecordingFile(name).toPath()), written.toByteArray());
        send(activity, "camera_export", name);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Exportação cancelada.", pageMessage(activity, "camera_export_result").getString("error"));
    }

    private static JSONObject pageMessage(MainActivity activity, String type) {
        AppHarness.PageView page = (AppHarness.PageView) activity.webView;
        JSONObject[] found = new JSONObject[1];
        CameraRig.until(() -> {
            synchronized (page.received) {
                for (JSONObject message : page.received) if (type.equals(message.optString("type"))) found[0] = message;
            }
            return found[0] != null;
        });
        synchronized (page.received) {
            page.received.remove(found[0]);
        }
        return found[0];
    }

    /** The device's media store: keeps the rows it is given and a file for each. */
    public static final class Gallery extends ContentProvider {
        final Map<Long, ContentValues> rows = new ConcurrentHashMap<>();

        File file(long id) {
            return new File(getContext().getCacheDir(), "media-" + id);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = rows.size() + 1;
            rows.put(id, new ContentValues(values));
            Uri item = ContentUris.withAppendedId(uri, id);
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file(id));
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return item;
        }

        /** Read only; Robolectric cannot close a real descriptor on Java 17 without opening java.io, so none is closed. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = file(ContentUris.parseId(uri));
            return new ParcelFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
                @Override
                public long getStatSize() {
                    return file.length();
                }

                @Override
                public void close() {
                }
            };
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            rows.get(ContentUris.parseId(uri)).putAll(values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            rows.forEach((id, row) -> {
                if (args[0].equals(row.getAsString("_display_name")) && row.getAsInteger("is_pending") == 0) cursor.addRow(new Object[] {id});
            });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }
    }
}
