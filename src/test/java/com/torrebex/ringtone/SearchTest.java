/*
 * Walks through the search screens against the local server: opening search from the home header,
 * searching by button and by keyboard action, and the history listed after the hot keys. The
 * search page's adapter list is the hot keys, then an empty entry serving as the history header
 * row (it holds the clear button), then stored words newest first. SearchHistory is read back to
 * see what each tap stored. openSearch builds a fresh main screen for each visit, and
 * assertMatches waits for a result list before checking its rows.
 */
package com.torrebex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.torrebex.ringtone.entity.ringtone.RingtoneData;
import com.torrebex.ringtone.ui.activity.MainActivity;
import com.torrebex.ringtone.ui.activity.SearchActivity;
import com.torrebex.ringtone.ui.activity.SearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.RingtoneAdapter;
import app.helpers.SearchHistory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {
    /**
     * The hot keys in the order the server gives them; the search page lists them first, so their
     * count, 7, is the index of the history header row.
     */
    static final List<String> HOT = Arrays.asList("雨", "Love", "钢琴", "夏天", "闹钟", "叮咚", "古风");

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    @Test
    public void searchListsTheMatchesAndKeepsTheWordsUntilCleared() throws Exception {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.etSearch)).setText("钢琴");
        search.findViewById(R.id.tvSearch).performClick();
        // next fails unless the started activity is a SearchResultActivity.
        SearchResultActivity result = Screens.next(search, SearchResultActivity.class);
        assertMatches(result, "钢琴");
        Screens.shot(result, "search_result");

        // a new word searched in place on the result page, the keyboard put away
        EditText field = result.findViewById(R.id.etSearch);
        InputMethodManager keyboard = (InputMethodManager) result.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so the assertion below proves the search action hid it.
        keyboard.showSoftInput(field, 0);
        field.setText("雨");
        // The keyboard's search action searches again on the result page itself rather than
        // opening a new one.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // assertMatches waits until the first row holds the new word, so the earlier results still
        // in the list cannot pass.
        assertMatches(result, "雨");
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // the next visit shows both words after the hot keys; tapping the history row itself stores nothing
        search = openSearch();
        RecyclerView keys = search.findViewById(R.id.rvHotKey);
        List<String> shown = new ArrayList<>(HOT);
        // The empty string is the header row; the words follow newest first.
        shown.addAll(Arrays.asList("", "雨", "钢琴"));
        assertEquals(shown, search.getAdapter().getDataList());
        Screens.shot(search, "search_history");
        // Tapping the header row at position 7 leaves the stored history unchanged.
        keys.findViewHolderForAdapterPosition(HOT.size()).itemView.performClick();
        assertEquals(Arrays.asList("雨", "钢琴"), SearchHistory.INSTANCE.getHistory(search));

        // a history word opens its results again
        keys.findViewHolderForAdapterPosition(HOT.size() + 2).itemView.performClick();
        assertMatches(Screens.next(search, SearchResultActivity.class), "钢琴");
        assertEquals(Arrays.asList("钢琴", "雨"), SearchHistory.INSTANCE.getHistory(search));

        // Clearing drops the header and words from the list, and a fresh visit shows only hot keys
        // too, so the clearing is stored, not just shown.
        keys.findViewHolderForAdapterPosition(HOT.size()).itemView.findViewById(R.id.clear_history).performClick();
        assertEquals(HOT, search.getAdapter().getDataList());
        assertEquals(HOT, openSearch().getAdapter().getDataList());
    }

    @Test
    public void aRecreatedResultScreenHoldsOneList() {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.etSearch)).setText("雨");
        search.findViewById(R.id.tvSearch).performClick();
        ActivityController<SearchResultActivity> result = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(search).getNextStartedActivity()).setup();
        // After recreation the result container must hold one fragment view, not a restored one
        // plus a new one.
        result.recreate();
        assertMatches(result.get(), "雨");
        assertEquals(1, ((ViewGroup) result.get().findViewById(R.id.flResult)).getChildCount());
    }

    @Test
    public void blankSearchIsRefusedWithTheToast() {
        SearchActivity search = openSearch();
        EditText field = search.findViewById(R.id.etSearch);
        // Whitespace alone counts as blank.
        field.setText("  ");
        search.findViewById(R.id.tvSearch).performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The keyboard action follows the same rule as the button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        // Nothing was stored, so getHistory returns null rather than an empty list.
        assertNull(SearchHistory.INSTANCE.getHistory(search));
    }

    /** The search page as the home header's search bar opens it, its hot keys loaded. */
    static SearchActivity openSearch() {
        // Each call builds a new main activity.
        MainActivity main = Screens.home();
        main.findViewById(R.id.tvSearch).performClick();
        SearchActivity search = Screens.next(main, SearchActivity.class);
        // Waits only for the hot keys, with >= since history rows may follow them.
        Screens.until(() -> search.getAdapter().getDataCount() >= HOT.size());
        return search;
    }

    /** Waits for the result list and checks each ringtone in it holds the word. */
    static void assertMatches(SearchResultActivity result, String word) {
        RingtoneAdapter list = Screens.until(() -> {
            RecyclerView rv = result.getSupportFragmentManager().findFragmentById(R.id.flResult).getView().findViewById(R.id.rvIndex);
            RingtoneAdapter a = (RingtoneAdapter) rv.getAdapter();
            // The first row must hold the word, so a list from the previous search does not count;
            // null keeps polling.
            return a.getDataCount() > 0 && (a.getDataList().get(0).getTitle() + a.getDataList().get(0).getSinger()).contains(word) ? a : null;
        });
        // Title and singer are joined, so the word may sit in either; the message names the row's
        // title and the word.
        for (RingtoneData d : list.getDataList()) assertTrue(d.getTitle() + " / " + word, (d.getTitle() + d.getSinger()).contains(word));
    }
}
