package com.torrebex.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import com.torrebex.ringtone.ui.activity.MainActivity;

import app.util.PrefUtils;

import server.StandInServer;

/** What the tests and the start share: the stand-in server, the main looper and screenshots. */
public final class Screens {
    private static StandInServer server;

    /** Starts the stand-in server on the port the app's settings asset names (once per JVM). */
    public static synchronized void startServer() throws IOException {
        if (server != null) return;
        try {
            server = StandInServer.start(StandInServer.DEFAULT_PORT);
        } catch (BindException alreadyRunning) {
            // started by another test sandbox of this JVM, or by hand
        }
    }

    /** Gives the host's media player the duration of each stand-in audio URL, as a device would decode it. */
    public static void registerMedia() throws IOException {
        try (FileReader reader = new FileReader("stubs/server/catalogue.json")) {
            for (JsonElement r : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("ringtones")) {
                String url = "http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/audio/" + r.getAsJsonObject().get("id").getAsString() + ".wav";
                media(url, r.getAsJsonObject().get("duration").getAsInt() * 1000);
            }
        }
    }

    public static void media(String path, int durationMillis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /** Runs the main looper for the given time, giving background IO the time to answer. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Answers the activity's last permission request as the user would, granting or denying all. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (grant) shadowOf(activity).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    public static void shot(Activity activity, String name) throws IOException {
        shot(activity.getWindow().getDecorView(), name);
    }

    /** Draws the view as the user sees it into target/screens/name.png. */
    public static void shot(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file + " " + root.getWidth() + "x" + root.getHeight());
    }

    /** Gives the host a media store ("media" provider) as a phone has one: audio rows the app inserts, finds and opens. */
    public static void mediaStore() {
        Robolectric.setupContentProvider(MediaStore.class, "media");
    }

    public static final class MediaStore extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        // selections the app writes have the form "column=?"
        private List<ContentValues> select(Uri uri, String selection, String[] args) {
            List<ContentValues> found = new ArrayList<>();
            for (ContentValues row : rows) {
                if (row.getAsString("volume").equals(uri.getPathSegments().get(0))
                        && (selection == null || String.valueOf(row.get(selection.replace("=?", ""))).equals(args[0]))) {
                    found.add(row);
                }
            }
            return found;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPathSegments().size() > 3) {
                selection = "_id=?";
                args = new String[]{uri.getLastPathSegment()};
            }
            String[] columns = projection != null ? projection : new String[]{"_id", "title", "_data"};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : select(uri, selection, args)) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            row.put("_id", rows.size() + 1);
            row.put("volume", uri.getPathSegments().get(0));
            rows.add(row);
            Uri inserted = ContentUris.withAppendedId(uri, rows.size());
            // the bytes the app writes to the entry (through the host's resolver, as ParcelFileDescriptor can't close here)
            File file = new File(getContext().getFilesDir(), "media_" + rows.size());
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(inserted, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return inserted;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<ContentValues> gone = select(uri, selection, args);
            for (ContentValues row : gone) row.put("volume", "deleted");
            return gone.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/*";
        }
    }

    /** The main screen behind the consent (agreed the way the splash's dialog stores it), its home list shown. */
    public static MainActivity home() {
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "dialog_has_agreed", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> main.findViewById(R.id.categoryList));
        return main;
    }

    /** The activity `from` started last, created as the system would; fails if it is another one. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until `found` gives a value (30 s at most), as background work finishes. */
    public static <T> T until(Supplier<T> found) {
        for (int i = 0; i < 300; i++) {
            T value = found.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            idle(100);
        }
        throw new AssertionError("not reached in 30 s");
    }

    /** Runs a host command (ffmpeg, ffprobe) and returns its output; fails unless it exits with 0. */
    public static String run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        org.junit.Assert.assertEquals(out, 0, p.waitFor());
        return out;
    }
}

