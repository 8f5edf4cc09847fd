/*
 * Robolectric tests of ringtone preview playback from the home list. setUp starts the server,
 * registers media with the shadow media player, marks consent as given, creates
 * RingtonePlayService itself, builds MainActivity and keeps its adapter. The tests tap rows
 * through HomeTest's helpers, then check the service's mediaPlayer through its shadow and the
 * adapter's current position. tearDown destroys the service only while it is still running,
 * because one test destroys it itself.
 */
package com.torrebex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.SeekBar;

import com.torrebex.ringtone.service.RingtonePlayService;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.adapter.RingtoneAdapter;
import app.util.PrefUtils;

/** Preview playback from the home list through RingtonePlayService and the host's media player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaybackTest {
    private ServiceController<RingtonePlayService> service;
    private MainActivity main;
    private RingtoneAdapter rows;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        Screens.registerMedia();
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "dialog_has_agreed", true);
        RingtoneApplication.setAgreed(false);
        // the system creates the service the splash starts
        service = Robolectric.buildService(RingtonePlayService.class).create().startCommand(0, 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle(3000);
        rows = HomeTest.rows(main);
    }

    @After
    public void tearDown() {
        // theServiceReleasesItsPlayerWhenDestroyed has already destroyed the service, so it is not
        // destroyed a second time.
        if (RingtonePlayService.companion.isServiceRunning()) service.destroy();
    }

    private void assertPlaying(int index) {
        // The player's data source must be the row's audio URL, converted to the form in which
        // ShadowMediaPlayer records it.
        assertEquals(DataSource.toDataSource(rows.getDataList().get(index).getAudiourl()),
                shadowOf(service.get().mediaPlayer).getDataSource());
        assertTrue(service.get().mediaPlayer.isPlaying());
        // The adapter's current position is a data index, not counting the header, and -1 means no
        // row is playing.
        assertEquals(index, rows.getCurrentPosition());
    }

    private int progress(int index) {
        return ((SeekBar) HomeTest.row(main, index).findViewById(R.id.sbRingtoneProgress)).getProgress();
    }

    @Test
    public void tappingARowPlaysItAndTappingAgainPauses() {
        HomeTest.row(main, 0).performClick();
        // Eight seconds of playback is long enough for the row's progress bar to have moved above
        // zero.
        Screens.idle(8000);
        assertPlaying(0);
        assertTrue(progress(0) > 0);
        HomeTest.row(main, 0).performClick();
        Screens.idle(300);
        assertFalse(service.get().mediaPlayer.isPlaying());
        assertEquals(-1, rows.getCurrentPosition());
    }

    @Test
    public void thePauseButtonPausesEachTimeTheRowPlays() {
        HomeTest.row(main, 0).performClick();
        Screens.idle(300);
        // The first pause comes right after playback starts. The two row taps that follow must
        // bring the row back to playing, and the button must pause it again.
        HomeTest.row(main, 0).findViewById(R.id.ivPlayPause).performClick();
        Screens.idle(300);
        assertFalse(service.get().mediaPlayer.isPlaying());
        HomeTest.row(main, 0).performClick();
        Screens.idle(300);
        HomeTest.row(main, 0).performClick();
        Screens.idle(300);
        assertPlaying(0);
        HomeTest.row(main, 0).findViewById(R.id.ivPlayPause).performClick();
        Screens.idle(300);
        assertFalse(service.get().mediaPlayer.isPlaying());
    }

    @Test
    public void theServiceReleasesItsPlayerWhenDestroyed() {
        HomeTest.row(main, 0).performClick();
        Screens.idle(300);
        MediaPlayer player = service.get().mediaPlayer;
        service.destroy();
        // Releasing a player moves its shadow to the END state, so destroying the service must
        // release the player it held.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void completionPlaysTheNextRow() {
        HomeTest.row(main, 0).performClick();
        Screens.idle(20000);   // the first one lasts 18 s
        // When the first row finishes, the service moves on to the next row and the adapter points
        // at index 1.
        assertPlaying(1);
    }

    @Test
    public void progressFollowsThePlayingRowBackOnScreen() {
        HomeTest.row(main, 0).performClick();
        Screens.idle(2000);
        // Scrolling to the last item takes row 0 out of the layout while it keeps playing.
        HomeTest.list(main).scrollToPosition(rows.getItemCount() - 1);
        Screens.idle(2000);
        HomeTest.list(main).scrollToPosition(0);
        Screens.idle(2000);
        int before = progress(0);
        // The rebound row must show progress that keeps growing past the first value it displayed.
        Screens.until(() -> progress(0) > before);
    }
}
