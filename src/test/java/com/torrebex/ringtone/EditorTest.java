package com.torrebex.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torrebex.ringtone.entity.ringtone.RingtoneData;
import com.torrebex.ringtone.ui.activity.AudioEditableActivity;
import com.torrebex.ringtone.ui.activity.MainActivity;
import com.torrebex.ringtone.view.AudioSpectrumViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.helpers.FileUtils;

/** The audio editor on a ringtone downloaded from the stand-in: waveform, cut with Debian's ffmpeg, fades, and the "use" sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        Screens.startServer();
    }

    @After
    public void tearDown() {
        SetRingtoneTest.closeAll();
    }

    @Test
    public void moreOnAHomeRowDownloadsItCutsTwoToFiveSecondsFadesItAndSetsItAsAlarm() throws Exception {
        MainActivity main = SetRingtoneTest.home();
        RingtoneData ringtone = HomeTest.rows(main).getDataList().get(0);   // the 18 s 听雨
        // File names follow title_id.aac in each of the in, out and out/effetcs folders.
        String name = ringtone.getTitle() + "_" + ringtone.getId() + ".aac";
        // Registers a length in ms for each file the editor plays: source and cut at 18 s, the
        // effect at 3 s.
        Screens.media(FileUtils.getAppMediaDir(app, "in") + name, 18000);
        Screens.media(FileUtils.getAppMediaDir(app, "out") + name, 18000);
        Screens.media(FileUtils.getAppMediaDir(app, "out/effetcs") + name, 3000);
        HomeTest.row(main, 0).performClick();
        // Let the row expand before its buttons are clicked.
        Screens.idle(300);
        HomeTest.row(main, 0).findViewById(R.id.llMore).performClick();
        SetRingtoneTest.runDownloads();
        Screens.until(() -> shadowOf(main).peekNextStartedActivity());
        AudioEditableActivity editor = Screens.next(main, AudioEditableActivity.class);
        AudioSpectrumViewGroup wave = editor.findViewById(R.id.asv_audio_spectrum);
        // Wait for playback to run again after each change of the cut.
        Screens.until(wave::getAudioSpectrumProgressPlaying);
        // 12% and 28% of 18 s are 2.16 s and 5.04 s, shown as 00:02 and 00:05, a 3 s cut.
        drag(wave, wave.leftIndicator, 12);
        Screens.until(wave::getAudioSpectrumProgressPlaying);
        drag(wave, wave.rightIndicator, 28);
        Screens.until(wave::getAudioSpectrumProgressPlaying);
        assertEquals("00:02", text(editor, R.id.tv_start_time));
        assertEquals("00:05", text(editor, R.id.tv_end_time));
        assertEquals("已裁剪：00:03", text(editor, R.id.tv_clip_duration));
        File clip = new File(FileUtils.getAppMediaDir(app, "out") + name);
        // Checks the real file ffmpeg wrote, not just the labels: 3.0 s within 0.1.
        assertEquals(3.0, Double.parseDouble(Screens.run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", clip.getPath()).trim()), 0.1);

        editor.findViewById(R.id.cb_effected).performClick();
        Screens.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        File effect = new File(FileUtils.getAppMediaDir(app, "out/effetcs") + name);
        // The effect's first 0.8 s peaks about 6 dB (±1) below the clip's; its last 0.3 s, from
        // 2.7 s, drops by more than 6 dB.
        assertEquals(-6, maxVolume(effect, "0", "0.8") - maxVolume(clip, "0", "0.8"), 1);
        assertTrue(maxVolume(effect, "2.7", "0.3") < maxVolume(clip, "2.7", "0.3") - 6);

        editor.findViewById(R.id.tv_apply).performClick();
        Screens.idle(300);
        editor.getRingingDialog().getDialog().findViewById(R.id.tvSetAlarm).performClick();
        Screens.idle(300);
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        try (InputStream in = app.getContentResolver().openInputStream(alarm)) {
            // The alarm must hold the effect file's exact bytes, not the plain cut.
            assertArrayEquals(Files.readAllBytes(effect.toPath()), in.readAllBytes());
        }
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aFailingFfmpegRunSaysSoAndLeavesNothingToUse() throws Exception {
        // PCM in an .mp3 file: MediaPlayer plays it, ffmpeg cannot copy it into an mp3 file
        AudioEditableActivity editor = open("Bad Song.mp3");
        Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("ffmpeg exited"));

        // Cleared so the next check cannot pass on the toast from loading.
        ShadowToast.reset();
        editor.findViewById(R.id.cb_effected).performClick();
        Screens.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ffmpeg exited"));

        editor.findViewById(R.id.tv_apply).performClick();
        assertEquals("请滑动进度条进行裁剪", ShadowToast.getTextOfLatestToast());
        // Applying with no usable cut opens no ringing sheet and keeps the editor open.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("ringing"));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void leavingTheEditorEndsItsTimerThreads() throws Exception {
        // Only threads started after this snapshot are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        open("Song.wav");
        Screens.idle(500);
        SetRingtoneTest.closeAll();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                // Each new Timer- thread gets up to 2 s to end after the editor closes.
                thread.join(2000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    /** Puts the stand-in's 18 s tone at Music/name on the device and opens the editor on it as the lists do. */
    private AudioEditableActivity open(String name) throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        song.getParentFile().mkdirs();
        try (InputStream in = new URL("http://127.0.0.1:8731/audio/600101.wav").openStream()) {
            Files.write(song.toPath(), in.readAllBytes());
        }
        Screens.media(FileUtils.getAppMediaDir(app, "in") + name, 18000);
        Intent intent = new Intent(app, AudioEditableActivity.class).putExtra("file_path", song.getPath());
        ActivityController<AudioEditableActivity> editor = Robolectric.buildActivity(AudioEditableActivity.class, intent).setup();
        // Recorded so closeAll() in tearDown destroys it.
        SetRingtoneTest.opened.add(editor);
        return editor.get();
    }

    /** Drags a handle of the waveform to the given percent of the song, as a finger would. */
    private static void drag(AudioSpectrumViewGroup wave, View handle, int percent) {
        // Pixels per percent of the track between the two handles. If the view is 720 px wide with
        // 20 px handles, step is 6.8 px.
        float step = (wave.getWidth() - 2 * wave.handleWidth) / 100f;
        boolean left = handle == wave.leftIndicator;
        // Aims at the middle of the percent so rounding lands on it; the right handle's track
        // starts two handle widths in.
        float to = (left ? 0 : 2 * wave.handleWidth) + (percent + 0.5f) * step;
        // Press one pixel inside the handle's inner edge so the touch grabs that handle.
        touch(wave, MotionEvent.ACTION_DOWN, left ? handle.getRight() - 1 : handle.getLeft() + 1);
        touch(wave, MotionEvent.ACTION_MOVE, to);
        touch(wave, MotionEvent.ACTION_UP, to);
    }

    private static void touch(View view, int action, float x) {
        // Touches run along the vertical middle; each event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String text(AudioEditableActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static double maxVolume(File file, String from, String length) throws Exception {
        // Reads the max_volume line from volumedetect. -ss and -t before -i limit the window
        // measured, and the null muxer writes nothing.
        Matcher m = Pattern.compile("max_volume: (-?[\\d.]+) dB").matcher(Screens.run("ffmpeg", "-hide_banner",
                "-ss", from, "-t", length, "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }
}
