/*
 * Calls RingtoneRepository directly against the local server, with no screens, to check paging of
 * a column resource, keyword search and hot keys, and the review switch the splash reads. tearDown
 * turns the review switch off, since setReview is set on the server class and would otherwise
 * reach later tests.
 */
package com.torrebex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrebex.ringtone.entity.ringtone.RingtoneData;
import com.torrebex.ringtone.entity.ringtone.RingtoneInfo;
import com.torrebex.ringtone.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.network.RingtoneRepository;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    @After
    public void tearDown() {
        StandInServer.setReview(false);
    }

    @Test
    public void columnPagesFollowOneAnother() {
        List<RingtoneData> first = RingtoneRepository.fetchRingtonesByResource("243345", 0).blockingFirst().getData();
        // Page numbers start at 0, so this is the second page.
        List<RingtoneData> second = RingtoneRepository.fetchRingtonesByResource("243345", 1).blockingFirst().getData();
        assertEquals(10, first.size());
        Set<String> ids = new HashSet<>();
        for (RingtoneData d : first) ids.add(d.getId());
        // HashSet.add returns false for an id already seen, so any overlap between the two pages
        // fails.
        for (RingtoneData d : second) assertTrue(ids.add(d.getId()));
        assertEquals(25, RingtoneRepository.fetchRingtonesByResource("243345", 0).blockingFirst().getTotal());
        // With 10 per page and 25 in total, pages 0 and 1 are full, page 2 holds 5, and page 3
        // would start at item 30, past the end, so it comes back empty.
        assertTrue(RingtoneRepository.fetchRingtonesByResource("243345", 3).blockingFirst().getData().isEmpty());
    }

    @Test
    public void searchFindsTheKeywordAndNothingForAnUnknownWord() {
        RingtoneInfo rain = RingtoneRepository.searchRingtones("雨", 0).blockingFirst();
        assertFalse(rain.getData().isEmpty());
        for (RingtoneData d : rain.getData()) assertTrue(d.getTitle().contains("雨") || d.getSinger().contains("雨"));
        // A word no ringtone holds gives an empty page rather than an error.
        assertTrue(RingtoneRepository.searchRingtones("没有这首歌", 0).blockingFirst().getData().isEmpty());
        assertTrue(RingtoneRepository.fetchHotKeys().blockingFirst().getData().contains("雨"));
    }

    @Test
    public void splashReadsTheReviewSwitch() {
        // With the switch on, the splash's config request answers enabled and its callback marks
        // the user as agreed; 1000 ms lets that request finish.
        StandInServer.setReview(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.idle(1000);
        assertTrue(RingtoneApplication.isAgreed());
    }
}
