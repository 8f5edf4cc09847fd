/*
 * Robolectric tests of the local songs and local videos screens. The helper open() builds
 * MainActivity, taps an entry in its edits popup and builds the screen that entry starts.
 * MediaStoreProvider is installed anew for each test and holds rows that point at files made by
 * file(). DeviceExtractor and DeviceMuxer shadow MediaExtractor and MediaMuxer, so extracting
 * sound from a video reads real AAC frames produced by ffmpeg, and every sample's flags are
 * recorded in static collections. Tests that play audio start RingtonePlayService themselves, and
 * tearDown destroys it.
 */
package com.torrebex.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torrebex.ringtone.service.RingtonePlayService;
import com.torrebex.ringtone.ui.activity.AudioEditableActivity;
import com.torrebex.ringtone.ui.activity.LocalSongsActivity;
import com.torrebex.ringtone.ui.activity.LocalVideoActivity;
import com.torrebex.ringtone.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Local songs and videos, reached from the main screen's cut popup, over the device's media store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LocalMediaTest.DeviceExtractor.class, LocalMediaTest.DeviceMuxer.class})
public class LocalMediaTest {
    // The application whose permissions, broadcasts and package name the tests use.
    private final Application app = RuntimeEnvironment.getApplication();
    // All media files that file() creates sit under this external storage root, and their full
    // paths go into the store's _data column.
    private final File device = Environment.getExternalStorageDirectory();
    private MediaStoreProvider store;
    // The service is set only by tests that play audio and stays null otherwise, which is why
    // tearDown checks it.
    private ServiceController<RingtonePlayService> service;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Installing the provider registers it under the media authority, so the screens'
        // MediaStore queries reach the rows each test adds.
        store = MediaStoreProvider.install();
    }

    /** The play service's progress poll (a static position) must not outlive the test. */
    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void songsScreenListsTheSongsPlaysAndPausesOneAndOpensTheEditorOnIt() throws Exception {
        String sunny = file("Music/晴天.mp3"), rain = file("Music/Rain Song.mp3");
        store.song(sunny, "晴天", "周杰伦", 269000, false);
        // The screen must not show this artist value, because the second row's singer is checked
        // against the screen's own placeholder text.
        store.song(rain, "Rain Song", "<unknown>", 180000, false);
        // A row marked as a ringtone has is_music set to 0, so the songs list shows only the two
        // music rows.
        store.song(file("Ringtones/Ding.ogg"), "Ding", "", 2000, true);
        // The played file is given the same 269000 ms duration as its store row.
        Screens.media(sunny, 269000);
        // the system runs the play service the screen asks for
        service = Robolectric.buildService(RingtonePlayService.class).create().startCommand(0, 1);
        LocalSongsActivity songs = open(LocalSongsActivity.class, R.id.cut_ringtone);
        RecyclerView list = songs.findViewById(R.id.rvSongList);
        Screens.until(() -> list.getChildCount() == 2);
        // The screen shows the display name, which is the file name with its extension, rather
        // than the title column.
        assertEquals("晴天.mp3", rowText(list, 0, R.id.tvSongTitle));
        assertEquals("未知", rowText(list, 1, R.id.tvSongSinger));

        list.getChildAt(0).performClick();
        SeekBar progress = list.getChildAt(0).findViewById(R.id.sbSongProgress);
        // Tapping the row starts playback, and the row's progress bar must start moving.
        Screens.until(() -> progress.getProgress() > 0);
        assertEquals(View.VISIBLE, progress.getVisibility());
        list.getChildAt(0).findViewById(R.id.ivPlayPause).performClick();
        // Five seconds lets the pause take hold before the bar is read. The next three seconds
        // then show that the bar no longer moves.
        Screens.idle(5000);
        int paused = progress.getProgress();
        Screens.idle(3000);
        assertEquals(paused, progress.getProgress());

        // another app takes the audio focus: the selection is gone and "select" cannot be tapped
        app.sendBroadcast(new Intent("action.ringtone.play.other"));
        Screens.idle(100);
        assertFalse(songs.findViewById(R.id.tvSelectSong).isEnabled());

        // The row has to be selected again after the focus loss before the select button can send
        // it to the editor.
        list.getChildAt(0).performClick();
        songs.findViewById(R.id.tvSelectSong).performClick();
        Intent editor = shadowOf(songs).getNextStartedActivity();
        assertEquals(AudioEditableActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(sunny, editor.getStringExtra("file_path"));
        // The songs screen closes itself once the editor has been started.
        assertTrue(songs.isFinishing());
    }

    @Test
    public void videoScreenExtractsTheAudioTrackAndOpensTheEditorOnIt() throws Exception {
        // The name contains a space and non-ASCII characters, and it reappears unchanged in the
        // name of the extracted .aac file.
        String video = file("Movies/Trip 旅行.mp4");
        // The one-byte placeholder is overwritten with a real 6 s video, and the shadow extractor
        // gets its two tracks.
        byte[] track = DeviceExtractor.video(video);
        store.video(video, "Trip 旅行", 6000);

        LocalVideoActivity videos = open(LocalVideoActivity.class, R.id.fetch_video_music);
        RecyclerView list = videos.findViewById(R.id.rvLocalVideos);
        Screens.until(() -> list.getChildCount() == 1);
        assertEquals("Trip 旅行", rowText(list, 0, R.id.tvVideoTitle));

        list.getChildAt(0).findViewById(R.id.ivEditVideo).performClick();
        // Extraction finishes after the click has returned, so the test waits with peek, which
        // leaves the intent in place, until a screen has been started.
        Screens.until(() -> shadowOf(videos).peekNextStartedActivity() != null);
        Intent editor = shadowOf(videos).getNextStartedActivity();
        // The extracted audio is written to the package name's extra_videos folder under external
        // storage, named after the video title with .aac.
        File extracted = new File(device, app.getPackageName() + "/extra_videos/Trip 旅行.aac");
        assertEquals(AudioEditableActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(extracted.getPath(), editor.getStringExtra("file_path"));
        // The muxer writes each sample's bytes, and the extractor hands out whole ADTS frames. So
        // the output equals the copied track only if every frame was read, in order, exactly once.
        assertArrayEquals(track, Files.readAllBytes(extracted.toPath()));
        // each AAC frame is written as the sync sample it is
        assertEquals(Collections.nCopies(DeviceMuxer.flags.size(), MediaCodec.BUFFER_FLAG_KEY_FRAME), DeviceMuxer.flags);
        assertTrue(videos.isFinishing());
    }

    @Test
    public void aVideoWithoutSoundSaysSoAtEachTry() throws Exception {
        String video = file("Movies/Silent.mp4");
        // The video has only a video track, so there is no audio to extract.
        DeviceExtractor.tracks.put(video, new MediaFormat[]{MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_MPEG4, 160, 120)});
        store.video(video, "Silent", 6000);
        LocalVideoActivity videos = open(LocalVideoActivity.class, R.id.fetch_video_music);
        RecyclerView list = videos.findViewById(R.id.rvLocalVideos);
        Screens.until(() -> list.getChildCount() == 1);
        for (int tap = 0; tap < 2; tap++) {
            // The toast is cleared before each tap, so the second tap must raise its own error
            // message rather than pass on the first one.
            ShadowToast.reset();
            list.getChildAt(0).findViewById(R.id.ivEditVideo).performClick();
            Screens.until(() -> "导入过程出错啦~".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Neither failed tap may open the editor.
        assertNull(shadowOf(videos).getNextStartedActivity());
    }

    @Test
    public void progressGoesOnWhenThePlayingRowScrollsOutAndBack() throws Exception {
        service = Robolectric.buildService(RingtonePlayService.class).create().startCommand(0, 1);
        // Twelve 60 s songs and twelve 60 s videos fill more than a screen, so scrolling to
        // position 11 pushes row 0 out of the layout.
        for (int i = 0; i < 12; i++) {
            String song = file("Music/song" + i + ".mp3"), video = file("Movies/video" + i + ".mp4");
            store.song(song, "song" + i, "", 60000, false);
            store.video(video, "video" + i, 60000);
            Screens.media(song, 60000);
            Screens.media(video, 60000);
        }
        RecyclerView songs = open(LocalSongsActivity.class, R.id.cut_ringtone).findViewById(R.id.rvSongList);
        Screens.until(() -> songs.getChildCount() > 0);
        songs.getChildAt(0).performClick();
        scrollOutAndBack(songs);
        RecyclerView videos = open(LocalVideoActivity.class, R.id.fetch_video_music).findViewById(R.id.rvLocalVideos);
        Screens.until(() -> videos.getChildCount() > 0);
        // The video row starts playback from its play button rather than by tapping the row.
        videos.getChildAt(0).findViewById(R.id.ivPlayPause).performClick();
        scrollOutAndBack(videos);
    }

    /** Scrolls the playing first row off the screen while the progress ticks, then back: its bar moves on. */
    private static void scrollOutAndBack(RecyclerView list) {
        list.scrollToPosition(11);
        // Row 0 must actually leave the layout, not just move, so that its view is recycled while
        // the sound plays.
        Screens.until(() -> list.getLayoutManager().findViewByPosition(0) == null);
        // Five seconds of playback pass while the row is off screen.
        Screens.idle(5000);
        list.scrollToPosition(0);
        // The supplier yields null while row 0 is unbound and its progress bar once it is bound.
        // Video rows use the same sbSongProgress id.
        SeekBar progress = Screens.until(() -> {
            View row = list.getLayoutManager().findViewByPosition(0);
            return row == null ? null : (SeekBar) row.findViewById(R.id.sbSongProgress);
        });
        int shown = progress.getProgress();
        // After rebinding, the bar must go past the value it first showed, which means the rebound
        // row follows the playing position.
        Screens.until(() -> progress.getProgress() > shown);
    }

    @Test
    public void anEmptyMediaStoreShowsEmptyLists() throws Exception {
        LocalSongsActivity songs = open(LocalSongsActivity.class, R.id.cut_ringtone);
        Screens.idle(500);
        assertEquals(0, ((RecyclerView) songs.findViewById(R.id.rvSongList)).getAdapter().getItemCount());
        // When there are no songs, the select button is hidden.
        assertEquals(View.GONE, songs.findViewById(R.id.tvSelectSong).getVisibility());
        LocalVideoActivity videos = open(LocalVideoActivity.class, R.id.fetch_video_music);
        Screens.idle(500);
        assertEquals(0, ((RecyclerView) videos.findViewById(R.id.rvLocalVideos)).getAdapter().getItemCount());
    }

    /** Opens the main screen's cut popup, taps its entry and starts the screen it asks for. */
    private static <T extends Activity> T open(Class<T> screen, int entry) throws Exception {
        // Each call builds its own MainActivity, so a test that opens both screens gets two
        // separate main screens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainEdits).performClick();
        Screens.idle(200);
        // The popup is a DialogFragment added under the tag "edits". Its entries live in its
        // dialog's view, not in the activity's view.
        DialogFragment popup = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("edits");
        popup.getDialog().findViewById(entry).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Screens.idle(200);
        // Tapping an entry must also dismiss the popup.
        assertFalse(popup.isAdded());
        // The target screen is built from the captured intent, so it receives whatever extras the
        // main screen put into it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    // Writes a one-byte file at path under external storage, creating its folders, so the row's
    // _data points at a real file. It returns the absolute path.
    private String file(String path) throws Exception {
        File file = new File(device, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        return file.getPath();
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // getChildAt counts laid-out views from the top, so it matches adapter positions only
        // while the list is scrolled to its start.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * The device's MediaExtractor over the tracks a test gives a video: the audio track yields one AAC frame per
     * sample, read into the buffer at the offset (position and limit mark it), each a sync sample (flags -1 past the
     * end); an unselected track starts again at its first sample.
     */
    @Implements(MediaExtractor.class)
    public static class DeviceExtractor {
        /**
         * The track formats for each video path are kept in index order. A video made by video()
         * has video at index 0 and AAC audio at index 1.
         */
        static final Map<String, MediaFormat[]> tracks = new HashMap<>();
        /**
         * The raw ADTS stream for each path, which readSampleData serves frame by frame.
         */
        static final Map<String, byte[]> audio = new HashMap<>();
        private String path;
        /**
         * The byte offset of the current frame within that path's audio stream.
         */
        private int at;

        /** Makes a 6 s video (mpeg4 + aac) at path with ffmpeg and gives the extractor its tracks; returns the audio track. */
        static byte[] video(String path) throws Exception {
            File track = new File(RuntimeEnvironment.getApplication().getCacheDir(), "track.aac");
            // ffmpeg builds a 160x120 test pattern and a 440 Hz sine tone, both 6 s long, encoded
            // as mpeg4 video and aac audio.
            Screens.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:duration=6", "-f", "lavfi", "-i",
                    "sine=frequency=440:duration=6", "-c:v", "mpeg4", "-c:a", "aac", path);
            // -vn drops the video, and -c:a copy keeps the encoded audio, so the .aac file is the
            // stream's ADTS frames.
            Screens.run("ffmpeg", "-y", "-i", path, "-vn", "-c:a", "copy", track.getPath());
            MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
            // Setting KEY_MAX_INPUT_SIZE gives code that reads the format a buffer size of 8192
            // bytes for each sample.
            aac.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
            tracks.put(path, new MediaFormat[]{MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_MPEG4, 160, 120), aac});
            audio.put(path, Files.readAllBytes(track.toPath()));
            return audio.get(path);
        }

        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
        }

        @Implementation
        protected final int getTrackCount() {
            return tracks.get(path).length;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            return tracks.get(path)[index];
        }

        @Implementation
        protected void selectTrack(int index) {
            // Selecting a track only checks that its index is in range. Reads always come from the
            // audio stream.
            if (index < 0 || index >= getTrackCount()) throw new IllegalArgumentException("track " + index);
        }

        @Implementation
        protected void unselectTrack(int index) {
            at = 0;
        }

        /** Length of the ADTS frame at the read position, -1 at the end. */
        private int frame() {
            byte[] a = audio.get(path);
            // The 13-bit ADTS frame length is made of the low 2 bits of byte 3, all of byte 4 and
            // the top 3 bits of byte 5. For example, bytes 0x80, 0x2E, 0x7F give 0 + 368 + 3 =
            // 371. The length includes the header.
            return at >= a.length ? -1 : ((a[at + 3] & 3) << 11) | ((a[at + 4] & 0xFF) << 3) | ((a[at + 5] & 0xFF) >> 5);
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            int size = frame();
            if (size < 0) return -1;
            // clear resets position and limit to the whole buffer before the frame is written at
            // offset. Position and limit are then set to mark exactly that frame for the caller.
            buffer.clear();
            buffer.position(offset);
            buffer.put(audio.get(path), at, size);
            buffer.position(offset).limit(offset + size);
            return size;
        }

        @Implementation
        protected int getSampleFlags() {
            // Every frame is reported as a sync sample, and -1 means there are no samples left.
            return frame() < 0 ? -1 : MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        @Implementation
        protected boolean advance() {
            // Advancing moves past one frame and reports whether another remains. With frames of
            // 371 and 300 bytes, the first call moves to 371 and returns true, and the second
            // moves to 671, the end, and returns false.
            if (frame() < 0) return false;
            at += frame();
            return frame() >= 0;
        }
    }

    /** The device's MediaMuxer (Robolectric's, writing each sample's bytes), noting the flags each sample is written with. */
    @Implements(MediaMuxer.class)
    public static class DeviceMuxer extends ShadowMediaMuxer {
        /**
         * The flags of every sample written through any muxer, in write order.
         */
        static final List<Integer> flags = new ArrayList<>();

        @Implementation
        protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer buffer, int offset, int size, long timeUs, int flags) {
            // The flags are recorded before delegating, so the sample bytes are still written as
            // Robolectric's muxer writes them.
            DeviceMuxer.flags.add(flags);
            ShadowMediaMuxer.nativeWriteSampleData(muxer, track, buffer, offset, size, timeUs, flags);
        }
    }
}
