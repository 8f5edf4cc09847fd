package com.torrebex.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import java.net.BindException;
import java.time.Duration;
import java.util.Arrays;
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
            // Each Robolectric sandbox loads its own copy of this class, so the field may be null
            // while another sandbox already holds the port.
            server = StandInServer.start(StandInServer.DEFAULT_PORT);
        } catch (BindException alreadyRunning) {
            // started by another test sandbox of this JVM, or by hand
        }
    }

    /** Gives the host's media player the duration of each stand-in audio URL, as a device would decode it. */
    public static void registerMedia() throws IOException {
        // This is a relative path resolved against the working directory, so the tests must run
        // from the module root.
        try (FileReader reader = new FileReader("stubs/server/catalogue.json")) {
            for (JsonElement r : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("ringtones")) {
                for (String type : new String[]{".wav", ".aac"}) {    // the preview, and the review feeds' url
                    String url = "http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/audio/" + r.getAsJsonObject().get("id").getAsString() + type;
                    // Catalogue durations are in seconds. A value of 30 registers 30000 ms.
                    media(url, r.getAsJsonObject().get("duration").getAsInt() * 1000);
                }
            }
        }
    }

    public static void media(String path, int durationMillis) {
        // A preparation delay of 0 makes prepare complete at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /** Runs the main looper for the given time, giving background IO the time to answer. */
    public static void idle(long millis) {
        // Time advances in 100 ms steps, so idle(1500) runs 15 steps, any value from 1 to 100 runs
        // one step, and 0 runs none.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Each step sleeps 20 ms of real time so background threads can post their
                // results. idle(1500) therefore costs about 300 ms of wall time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Answers the activity's last permission request as the user would, granting or denying all. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only a grant changes the shadow's permission state. A denial is just reported as DENIED
        // in the callback.
        if (grant) shadowOf(activity).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The callback is called directly because Robolectric shows no system permission dialog.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    public static void shot(Activity activity, String name) throws IOException {
        shot(activity.getWindow().getDecorView(), name);
    }

    /** Draws the view as the user sees it into target/screens/name.png. */
    public static void shot(View root, String name) throws IOException {
        // The view must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file + " " + root.getWidth() + "x" + root.getHeight());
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
        // This throws when nothing was started or another activity was. The intent is consumed in
        // either case.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until `found` gives a value (30 s at most), as background work finishes. */
    public static <T> T until(Supplier<T> found) {
        for (int i = 0; i < 300; i++) {
            T value = found.get();
            // Both null and Boolean.FALSE mean "not yet", so boolean checks work too. 300 tries of
            // 100 ms give 30 s of looper time.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            idle(100);
        }
        throw new AssertionError("not reached in 30 s");
    }

    /** Runs a host command (ffmpeg, ffprobe) and returns its output; fails unless it exits with 0. */
    public static String run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor so that a full pipe cannot block the process. Stderr
        // is merged into the same stream.
        String out = new String(p.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        org.junit.Assert.assertEquals(out, 0, p.waitFor());
        return out;
    }
}

