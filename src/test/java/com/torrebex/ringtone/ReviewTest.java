/*
 * Exercises the review mode, in which the main screen lists ringtone and wallpaper groups read
 * from feeds on the local server. Each test builds the main screen through agreedMain. That marks
 * the user as agreed both in preferences (setUp) and in RingtoneApplication (cleared again in
 * tearDown), then walks into a group's ringtone or wallpaper screen. The failure tests point
 * addresses at a refused port, a socket that drops mid-body or a file the server lacks. They catch
 * uncaught exceptions through a temporary default handler that a finally block restores.
 */
package com.torrebex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torrebex.ringtone.ui.activity.MainActivity;
import com.torrebex.ringtone.ui.fake.FakeRingtoneDetailActivity;
import com.torrebex.ringtone.ui.fake.FakeWallpaperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.fake.FakeRingtoneAdapter;
import app.util.AssetReader;
import app.util.PrefUtils;
import com.torrebex.ringtone.entity.fake.FakeRingtoneItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReviewTest {
    /**
     * The current test's Robolectric application, used for preferences, permission grants and
     * content queries.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        // the user agreed to the consent dialog at the first start
        PrefUtils.putBoolean(app, "dialog_has_agreed", true);
    }

    @After
    public void tearDown() {
        // setAgreed is called on the class, so the flag outlives one activity; clearing it keeps
        // agreedMain's setting from reaching the next test.
        RingtoneApplication.setAgreed(false);
    }

    /** The main screen as the splash leaves it when the use_fake config answers enabled (its callback sets agreed). */
    private MainActivity agreedMain() {
        // Set before the activity is built, as the splash would have done before starting it.
        RingtoneApplication.setAgreed(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1500 ms is fifteen 100 ms looper steps, each followed by 20 ms of real sleep, which
        // gives the feed requests on background threads time to answer.
        Screens.idle(1500);
        return main;
    }

    @Test
    public void mainScreenShowsTheTwoTabsWithTheFeedsGroups() throws Exception {
        MainActivity main = agreedMain();
        Screens.shot(main, "review_rings");
        // The two tab titles and, on the first tab, the ringtone groups of the feed in feed order.
        assertEquals("[精美铃声] [精美壁纸] ", StartApp.texts(main.findViewById(R.id.tabLayout)));
        assertEquals("[提示音] [雨天] ", StartApp.texts(main.findViewById(R.id.recyclerView)));
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The wallpaper list loads only after its tab is chosen, so the looper is idled again
        // before reading it.
        Screens.idle(1500);
        Screens.shot(main, "review_wallpapers");
        assertEquals("[简约] ", StartApp.texts(main.findViewById(R.id.wallpaperList)));
    }

    @Test
    public void ringtoneGroupOpensItsRingtonesWhichPlayAndSet() throws Exception {
        // ShadowMediaPlayer rejects a data source it has no MediaInfo for, so every catalogue
        // audio address is registered with a duration before anything plays.
        Screens.registerMedia();
        MediaStoreProvider.install();
        // Writing a default ringtone through RingtoneManager needs WRITE_SETTINGS, so it is
        // granted before the alarm is set.
        shadowOf(app).grantPermissions("android.permission.WRITE_SETTINGS");
        MainActivity main = agreedMain();
        RecyclerView groups = main.findViewById(R.id.recyclerView);
        // Position 1 is the second group; the click only records a started intent, which the next
        // line turns into a running activity.
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        FakeRingtoneDetailActivity detail = Robolectric.buildActivity(FakeRingtoneDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.idle(1500);
        RecyclerView list = detail.findViewById(R.id.ringtoneList);
        // The group's list holds four ringtones.
        assertEquals(4, list.getAdapter().getItemCount());
        // a ringtone without a name is listed too
        FakeRingtoneAdapter adapter = (FakeRingtoneAdapter) list.getAdapter();
        FakeRingtoneItem last = adapter.getDataList().get(3);
        // Copies the fourth item with only its name emptied, so the row under test differs from
        // the feed in that one field.
        adapter.getDataList().set(3, new FakeRingtoneItem(last.getDuration(), last.getId(), "", last.getUrl(), false));
        adapter.notifyItemChanged(3);
        Screens.idle(300);
        // The row stays in the list and shows an empty name instead of being dropped.
        assertEquals("", ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ringtone_name)).getText().toString());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) first.findViewById(R.id.ringtone_name)).getText().toString();
        // A one-element array lets the lambda hand the player out, since a captured local must be
        // effectively final.
        MediaPlayer[] player = new MediaPlayer[1];
        // The listener fires for each MediaPlayer created, so player[0] ends as the newest one.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        first.findViewById(R.id.ll_content).performClick();
        Screens.idle(500);
        Screens.shot(detail, "review_ringtones");
        assertTrue(player[0].isPlaying());
        // Playback uses the item's .aac address on the local server unchanged.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8731/audio/600111.aac"), shadowOf(player[0]).getDataSource());

        // The alarm button downloads the ringtone and sets it; 1500 ms leaves time for both.
        detail.findViewById(R.id.fabAlarm).performClick();
        Screens.idle(1500);
        Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        // The alarm URI just set is queried for its title, which must equal the first row's shown
        // name, proving the previewed ringtone became the alarm.
        try (Cursor row = app.getContentResolver().query(set, new String[]{"title"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(name, row.getString(0));
        }
    }

    @Test
    public void failedDownloadSaysSoAndLiftsTheOverlay() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_SETTINGS");
        MainActivity main = agreedMain();
        ((RecyclerView) main.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        FakeRingtoneDetailActivity detail = Robolectric.buildActivity(FakeRingtoneDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.idle(1500);
        RecyclerView list = detail.findViewById(R.id.ringtoneList);
        // the ringtone's audio host can't be reached
        FakeRingtoneAdapter adapter = (FakeRingtoneAdapter) list.getAdapter();
        FakeRingtoneItem item = adapter.getDataList().get(0);
        // Loopback port 1, where no listener is expected, so the connection is refused.
        String unreachable = "http://127.0.0.1:1/" + item.getId() + ".aac";
        adapter.getDataList().set(0, new FakeRingtoneItem(item.getDuration(), item.getId(), item.getName(), unreachable, false));
        adapter.notifyDataSetChanged();
        // Registering a duration lets the shadow player accept this address, so the preview click
        // below plays instead of failing.
        Screens.media(unreachable, 6000);
        Screens.idle(100);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_content).performClick();
        Screens.idle(500);
        // ... or drops the connection in the middle of the file, or answers an error page
        ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Serves exactly one call: it reads the request and sends a 200 header promising 100000
        // bytes. It writes only a few bytes and closes, so the client sees the body end early.
        // try-with-resources closes both sockets.
        new Thread(() -> {
            try (ServerSocket server = dropping; Socket call = server.accept()) {
                call.getInputStream().read(new byte[8192]);
                call.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nthe first bytes".getBytes(StandardCharsets.US_ASCII));
            } catch (IOException ignored) {
            }
        }).start();
        // Where a finished download would land, external storage then package, fake_ringtone and
        // name_id; it must stay absent after each failure, so no partial file is kept.
        File saved = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/fake_ringtone/" + item.getName() + "_" + item.getId());
        // Three failures in turn: a refused connection, a body cut short, and an error answer for
        // a file the server lacks. The dropping server accepts one connection, so its address is
        // used once.
        for (String url : new String[]{unreachable, "http://127.0.0.1:" + dropping.getLocalPort() + "/a.aac", "http://127.0.0.1:8731/audio/none.aac"}) {
            // Only the url changes, so id and name, and with them the saved path, stay the same.
            adapter.getDataList().set(0, new FakeRingtoneItem(item.getDuration(), item.getId(), item.getName(), url, false));
            // Reset so the toast read below is the one this attempt showed, not a leftover.
            ShadowToast.reset();
            detail.findViewById(R.id.fabRingtone).performClick();
            Screens.idle(1500);
            // The url as message names the case that failed.
            assertEquals(url, "下载出错, 设置铃声失败", ShadowToast.getTextOfLatestToast());
            // The loading overlay must be hidden again after the failure.
            assertEquals(View.GONE, detail.findViewById(R.id.loading).getVisibility());
            assertFalse(url, saved.exists());
        }
    }

    @Test
    public void aGroupWhoseListFailsOpensEmpty() {
        MainActivity main = agreedMain();
        ((RecyclerView) main.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // the group's list answers an error page, not JSON
        open.putExtra("content_url", open.getStringExtra("content_url").replaceAll("\\w+\\.json$", "none.json"));
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions that no thread handles reach this handler; recording them instead of letting
        // the platform handler end the run lets the test assert that none happened.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            FakeRingtoneDetailActivity detail = Robolectric.buildActivity(FakeRingtoneDetailActivity.class, open).setup().get();
            Screens.idle(1500);
            assertNull(crash[0]);
            // The ringtone screen opens with an empty list.
            assertEquals(0, ((RecyclerView) detail.findViewById(R.id.ringtoneList)).getAdapter().getItemCount());
            // and so does a wallpaper group's
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
            Screens.idle(1000);
            ((RecyclerView) main.findViewById(R.id.wallpaperList)).findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent wall = shadowOf(main).getNextStartedActivity();
            // The same rewrite for the wallpaper group's intent.
            wall.putExtra("content_url", wall.getStringExtra("content_url").replaceAll("\\w+\\.json$", "none.json"));
            FakeWallpaperActivity wallpapers = Robolectric.buildActivity(FakeWallpaperActivity.class, wall).setup().get();
            Screens.idle(1500);
            assertNull(crash[0]);
            // When its list fails, the wallpaper pager never receives an adapter.
            assertNull(((ViewPager) wallpapers.findViewById(R.id.wallpaperPager)).getAdapter());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The settings asset with both review feeds at a path the server answers 404 "not found". */
    @Implements(AssetReader.class)
    public static class MissingFeeds {
        /**
         * Robolectric calls this in place of AssetReader.readAssetText; it reads the real asset
         * and rewrites every /fake/<word>.json path to /fake/none.json. instrumentedPackages on
         * the test lets Robolectric apply this shadow to app.util.
         */
        @Implementation
        public static String readAssetText(Context context, String name) throws IOException {
            return new String(context.getAssets().open(name).readAllBytes(), StandardCharsets.UTF_8)
                    .replaceAll("/fake/\\w+\\.json", "/fake/none.json");
        }
    }

    @Test
    @Config(shadows = MissingFeeds.class, instrumentedPackages = "app.util")
    public void feedsAnsweringAnErrorLeaveBothTabsEmptyWithoutACrash() {
        // CopyOnWriteArrayList because the handler may add from background threads while the test
        // thread reads.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler android = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));  // Android's would end the app
        try {
            MainActivity main = agreedMain();
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
            Screens.idle(1000);
            // No thread may have thrown, on either tab.
            assertEquals(Collections.emptyList(), crashes);
            // Both group lists render no text.
            assertEquals("", StartApp.texts(main.findViewById(R.id.recyclerView)));
            assertEquals("", StartApp.texts(main.findViewById(R.id.wallpaperList)));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(android);
        }
    }

    @Test
    public void wallpaperGroupOpensItsWallpapers() throws Exception {
        MainActivity main = agreedMain();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Screens.idle(1000);
        RecyclerView groups = main.findViewById(R.id.wallpaperList);
        // Position 1 is the second wallpaper group.
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        FakeWallpaperActivity wallpapers = Robolectric.buildActivity(FakeWallpaperActivity.class, next).setup().get();
        Screens.idle(1500);
        Screens.shot(wallpapers, "review_wallpaper");
        // The group's pager holds four wallpapers.
        assertEquals(4, ((ViewPager) wallpapers.findViewById(R.id.wallpaperPager)).getAdapter().getCount());
    }
}
