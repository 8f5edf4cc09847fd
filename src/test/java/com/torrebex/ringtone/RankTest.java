/*
 * Drives the rank screen against the local server that setUp starts. It checks that each tab's
 * list matches what RingtoneRepository fetches for that tab's resource id, and that a ringtone
 * picked on the second tab can be downloaded and set as the phone ringtone. A second test
 * recreates the rank screen and checks its container still holds one child. The helpers page,
 * adapter and shown reach through the rank fragment's pager to a tab's list adapter. shown polls
 * the main looper until that list has data, so every comparison runs after the background fetch
 * has answered.
 */
package com.torrebex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torrebex.ringtone.entity.ringtone.RingtoneData;
import com.torrebex.ringtone.service.FileDownloadService;
import com.torrebex.ringtone.ui.activity.MainActivity;
import com.torrebex.ringtone.ui.activity.RankListActivity;
import com.torrebex.ringtone.ui.fragment.RingtoneListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.adapter.RingtoneAdapter;
import app.helpers.RingtoneFiles;
import app.network.RingtoneRepository;
import app.ui.category.RankFragment;

/**
 * Native graphics lets Screens.shot draw real pixels, and the fixed screen qualifiers give every
 * screenshot the same size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RankTest {
    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    @Test
    public void eachTabShowsItsRankAndTheSecondTabSetsAfterTheFirstWasLeft() throws Exception {
        MainActivity main = Screens.home();
        main.findViewById(R.id.rankList).performClick();
        RankListActivity ranks = Screens.next(main, RankListActivity.class);
        ViewPager pager = ranks.findViewById(R.id.viewPager);
        TabLayout tabs = ranks.findViewById(R.id.tabLayout);
        assertEquals("流行榜", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // The first tab must show page 0 of resource 244941 in the repository's order; shown
        // blocks until the adapter holds data, so an empty list fails by timeout rather than by
        // mismatch.
        assertEquals(CategoryTest.ids(RingtoneRepository.fetchRingtonesByResource("244941", 0).blockingFirst()), CategoryTest.ids(shown(ranks, 0)));
        Screens.shot(ranks, "rank_first");

        tabs.getTabAt(1).select();
        // Selecting a tab only posts the page change and the fetch; idling 500 ms runs the main
        // looper in five 100 ms steps so the pager settles on page 1.
        Screens.idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(CategoryTest.ids(RingtoneRepository.fetchRingtonesByResource("244937", 0).blockingFirst()), CategoryTest.ids(shown(ranks, 1)));
        Screens.shot(ranks, "rank_second");

        // The steps below must run in this order: the listener opens a dialog tagged "permission",
        // confirming and granting starts the download service, and only after the service runs
        // does the sheet tagged "rings" appear.
        RingtoneListFragment second = page(ranks, 1);
        RingtoneAdapter adapter = adapter(second);
        RingtoneData ringtone = adapter.getDataList().get(1);
        adapter.setRingtoneListener.invoke(ringtone);
        DialogFragment permission = Screens.until(() -> (DialogFragment) second.getChildFragmentManager().findFragmentByTag("permission"));
        permission.getDialog().findViewById(R.id.dialog_confirm).performClick();
        Screens.answerPermissions(ranks, true);
        // Robolectric records started services without running them, so the test builds
        // FileDownloadService from the recorded intent and delivers one start command itself.
        Intent download = shadowOf(ranks.getApplication()).getNextStartedService();
        Robolectric.buildService(FileDownloadService.class, download).create().startCommand(0, 1);
        // The sheet counts as found only once its dialog exists and is showing; returning null
        // keeps until idling.
        DialogFragment sheet = Screens.until(() -> {
            DialogFragment d = (DialogFragment) second.getChildFragmentManager().findFragmentByTag("rings");
            return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
        });
        assertTrue(new File(RingtoneFiles.getRingtonePath(ranks, ringtone)).length() > 0);
        sheet.getDialog().findViewById(R.id.tvSetMobileCall).performClick();
        Screens.idle(300);
        // The phone-call option sets only the default ringtone; the alarm default stays unset.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(ranks, RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(ranks, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void aRecreatedRankScreenHoldsOneRankList() {
        MainActivity main = Screens.home();
        main.findViewById(R.id.rankList).performClick();
        ActivityController<RankListActivity> ranks = Robolectric.buildActivity(RankListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Recreating destroys and rebuilds the activity; if its fragment were added again on each
        // create, the restored one and a new one would both sit in the container and the count
        // would be 2.
        ranks.recreate();
        RecyclerView rows = ranks.get().findViewById(R.id.rvIndex);
        Screens.until(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(1, ((ViewGroup) ranks.get().findViewById(R.id.fragmentContainer)).getChildCount());
    }

    /**
     * Takes the RankFragment placed in fragmentContainer and asks its pager adapter for the page
     * at index; the cast expects every tab to be a RingtoneListFragment.
     */
    static RingtoneListFragment page(RankListActivity ranks, int index) {
        RankFragment rank = (RankFragment) ranks.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        return (RingtoneListFragment) rank.getPagerAdapter().getItem(index);
    }

    static RingtoneAdapter adapter(RingtoneListFragment list) {
        // Needs the page's view to exist, since Fragment.getView returns null before onCreateView
        // has run.
        return (RingtoneAdapter) ((RecyclerView) list.getView().findViewById(R.id.rvIndex)).getAdapter();
    }

    static java.util.List<RingtoneData> shown(RankListActivity ranks, int index) {
        // Page and adapter are looked up again on every poll; null while the list is empty keeps
        // until waiting for up to 30 s, then the loaded list is returned.
        return Screens.until(() -> adapter(page(ranks, index)).getDataCount() > 0 ? adapter(page(ranks, index)).getDataList() : null);
    }
}
