/*
 * Robolectric tests of the home screen's ringtone list. setUp starts the local server, marks
 * consent as given, builds MainActivity and waits for the first page. The tests then read the
 * RecyclerView rvIndex through the static helpers list, rows, row, ids and pull, which
 * PlaybackTest also calls. The tests check the first page and its header, a row with an empty
 * title, refreshing and paging, the header and banner links, a category page refresh, and the
 * buttons of an expanded row.
 */
package com.torrebex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torrebex.ringtone.entity.ringtone.RingtoneData;
import com.torrebex.ringtone.ui.activity.AudioEditableActivity;
import com.torrebex.ringtone.ui.activity.CategoryDetailActivity;
import com.torrebex.ringtone.ui.activity.CategoryListActivity;
import com.torrebex.ringtone.ui.activity.MainActivity;
import com.torrebex.ringtone.ui.activity.OnlineRingtoneActivity;
import com.torrebex.ringtone.ui.activity.RankListActivity;
import com.torrebex.ringtone.ui.activity.RingtoneListActivity;
import com.torrebex.ringtone.ui.activity.SearchActivity;
import com.torrebex.ringtone.ui.fragment.RingtoneListFragment;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.adapter.RingtoneAdapter;
import app.dialog.HeaderView;
import app.dialog.RingtoneDialog;
import app.helpers.RingtoneFiles;
import app.network.RingtoneRepository;
import app.ringtone.AppConfig;
import app.util.PrefUtils;

/**
 * The qualifiers set a 360x640 dp screen at xhdpi. The row lookups and the header-width check all
 * run against that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {
    /**
     * A fresh home activity is built by setUp for each test, and every test reads its views and
     * adapter.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before the activity is built, because building the activity
        // starts the first page load that the idle call below waits for.
        Screens.startServer();
        // behind the consent, review mode off (as the splash leaves it)
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "dialog_has_agreed", true);
        RingtoneApplication.setAgreed(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds lets the first page and the banner arrive and bind before any test reads
        // rows or the header.
        Screens.idle(3000);
    }

    /**
     * CategoryDetailActivity also uses the rvIndex id, so these helpers work on it as well as on
     * the home screen.
     */
    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.rvIndex);
    }

    static RingtoneAdapter rows(Activity activity) {
        return (RingtoneAdapter) list(activity).getAdapter();
    }

    static View row(Activity activity, int index) {
        // The adapter position is the header count plus index, so index 0 is the first data row
        // and not the header. findViewHolderForAdapterPosition returns null for a row that is not
        // laid out, so callers may ask only for rows currently on screen.
        return list(activity).findViewHolderForAdapterPosition(rows(activity).getHeaderCount() + index).itemView;
    }

    static List<String> ids(Activity activity) {
        List<String> ids = new ArrayList<>();
        // The ids come from the adapter's data list rather than from views, so rows scrolled off
        // screen are included.
        for (RingtoneData d : rows(activity).getDataList()) ids.add(d.getId());
        return ids;
    }

    static void pull(Activity activity, boolean refresh) {
        SmartRefreshLayout layout = activity.findViewById(R.id.refresh);
        // The layout returns whether the refresh or load actually started. Asserting it makes a
        // pull that never starts fail here instead of timing out later.
        assertTrue(refresh ? layout.autoRefresh() : layout.autoLoadMore());
        // Two and a half seconds covers the server round trip and the rebinding of the list.
        Screens.idle(2500);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homePageShowsTheStandInRingtonesUnderTheBanner() throws Exception {
        List<String> expected = new ArrayList<>();
        // The expected ids are fetched from the repository for the same resource and page 0, and
        // blockingFirst waits for that response. The comparison therefore follows whatever the
        // server serves, and the home list must show it in the same order.
        for (RingtoneData d : RingtoneRepository.fetchRingtonesByResource("243345", 0).blockingFirst().getData()) expected.add(d.getId());
        assertEquals(expected, ids(main));
        // Adapter position 0 is the header, which sits ahead of every data row.
        View header = list(main).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(header instanceof HeaderView);
        // The header must span the full width of the list.
        assertEquals(list(main).getWidth(), header.getWidth());
        // five banner columns, the member-only one (320809) left out
        assertEquals(4, ((Banner) header.findViewById(R.id.banner)).getChildCount());
        // The text is the title that the server's first ringtone carries.
        assertEquals("听雨", ((TextView) row(main, 0).findViewById(R.id.tvTitle)).getText().toString());
        // The screenshot needs the NATIVE graphics mode set on this test so that real pixels are
        // drawn.
        Screens.shot(main, "home");
    }

    @Test
    public void aRingtoneWithoutTitleIsListed() {
        Gson gson = new Gson();
        // The first row is copied through a Gson JSON tree so that only its title changes. The
        // copy then replaces the original in the adapter's list at the same index.
        JsonObject json = gson.toJsonTree(rows(main).getDataList().get(0)).getAsJsonObject();
        json.addProperty("title", "");
        rows(main).getDataList().set(0, gson.fromJson(json, RingtoneData.class));
        // Without the notify call, the row would keep showing its old title, because only the data
        // list was changed.
        rows(main).notifyDataSetChanged();
        Screens.idle(300);
        assertEquals("", ((TextView) row(main, 0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void pullRefreshKeepsOnePageAndLoadingMoreEndsAtAnEmptyPage() {
        // A refresh replaces the list rather than appending to it, so exactly one page of 10 rows
        // remains.
        pull(main, true);
        assertEquals(10, rows(main).getDataCount());
        pull(main, false);
        pull(main, false);
        // The count covers two further pages after the refresh. With 10 + 10 + 5 rows, 25 distinct
        // ids means the last page was short and no id was repeated.
        assertEquals(25, new HashSet<>(ids(main)).size());
        pull(main, false);
        // The fourth load still starts, but it brings an empty page, so the count stays at 25.
        assertEquals(25, rows(main).getDataCount());
        // After the empty page, the layout refuses to start another load.
        assertFalse(((SmartRefreshLayout) main.findViewById(R.id.refresh)).autoLoadMore());
    }

    @Test
    public void headerEntriesAndBannerOpenTheirScreens() {
        View header = list(main).findViewHolderForAdapterPosition(0).itemView;
        // The two arrays are paired by index: each header entry must start the screen at the same
        // position in the other array.
        int[] entries = {R.id.tvSearch, R.id.categoryList, R.id.rankList, R.id.ivCalling};
        Class<?>[] screens = {SearchActivity.class, CategoryListActivity.class, RankListActivity.class, CategoryDetailActivity.class};
        for (int i = 0; i < entries.length; i++) {
            header.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the screen its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        ((Banner) header.findViewById(R.id.banner)).getChildAt(0).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals(RingtoneListActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("244941", banner.getStringExtra("category"));
    }

    @Test
    public void aCategoryPageRefreshDoesNotDuplicateRows() {
        // The ivCalling entry starts CategoryDetailActivity, as the header test checks.
        list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCalling).performClick();
        // The category screen is built from the intent the click produced, the same way the system
        // would receive it.
        Activity calls = Robolectric.buildActivity(CategoryDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.idle(3000);
        List<String> first = ids(calls);
        assertEquals(10, first.size());
        pull(calls, true);
        // After a refresh, the same ids must appear in the same order, so a second copy of the
        // page is never appended.
        assertEquals(first, ids(calls));
    }

    @Test
    public void rowButtonsDoWhatTheirLabelsSay() throws Exception {
        // The storage permissions are granted up front so the row actions that touch files run
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RingtoneData first = rows(main).getDataList().get(0);
        // already downloaded on this phone
        File saved = new File(RingtoneFiles.getRingtonePath(main, first));
        // A one-byte file at the ringtone's own path is enough for the row to count as already
        // downloaded.
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{1});
        // Tapping the row unfolds its action bar. The row is looked up again after idling because
        // it has been rebound.
        row(main, 0).performClick();
        Screens.idle(300);
        View fold = row(main, 0);

        fold.findViewById(R.id.llShare).performClick();
        // Sharing goes through a chooser, so the real share intent is the one held in the
        // chooser's EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the friend link built for this ringtone's id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConfig.instance.buildFriendLoginUrl(first.getId())));

        fold.findViewById(R.id.llSetRing).performClick();
        Screens.idle(300);
        // The set-ringtone dialog is added, under the tag "rings", to the child fragment manager
        // of the list fragment.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof RingtoneListFragment) {
                assertTrue(page.getChildFragmentManager().findFragmentByTag("rings") instanceof RingtoneDialog);
            }
        }

        fold.findViewById(R.id.llDownload).performClick();
        // Because the file already exists, the download button shows this toast instead of
        // downloading again.
        assertEquals("歌曲已经存在", ShadowToast.getTextOfLatestToast());

        fold.findViewById(R.id.llMore).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioEditableActivity.class.getName(), edit.getComponent().getClassName());
        // The editor opens on the local copy made above, not on the online audio address.
        assertEquals(saved.getPath(), edit.getStringExtra("file_path"));

        fold.findViewById(R.id.llCollect).performClick();
        Intent online = shadowOf(main).getNextStartedActivity();
        assertEquals(OnlineRingtoneActivity.class.getName(), online.getComponent().getClassName());
        // The collect button opens the online ringtone screen for this ringtone's id.
        assertEquals(first.getId(), online.getStringExtra("id"));
    }
}
