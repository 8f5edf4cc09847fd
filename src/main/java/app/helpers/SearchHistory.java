/*
 * Keeps recent search keywords, newest first, as one comma-joined preference string under
 * ringtone.search.history. addKeyword reads that string, moves the keyword to the front without
 * duplicating it, and writes the list back through saveHistory, while getHistory splits the same
 * string back into a list. Commas inside a keyword are turned into spaces first, so one keyword
 * never splits into two entries.
 */
package app.helpers;

import android.content.Context;
import android.text.TextUtils;

import app.util.PrefUtils;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class SearchHistory {

    public static final SearchHistory INSTANCE = new SearchHistory();

    public final void clearHistory(Context context) {
        PrefUtils.putString(context, "ringtone.search.history", "");
    }

    public final ArrayList<String> getHistory(Context context) {
        ArrayList<String> keywords;
        String history = PrefUtils.getString(context, "ringtone.search.history");
        if (StringsKt.contains(history, ",", false)) {
            keywords = (ArrayList<String>) StringsKt.split(history, new String[]{","}, false, 0);
        } else if (!StringsKt.isBlank(history)) {
            keywords = CollectionsKt.arrayListOf(new String[]{history});
        } else {
            // A blank history yields null rather than an empty list, so callers must check for
            // null.
            keywords = null;
        }
        return keywords;
    }

    public final void addKeyword(Context context, String keyword) {
        String value = PrefUtils.getString(context, "ringtone.search.history");
        if (StringsKt.contains(keyword, ",", false)) {
            keyword = StringsKt.replace(keyword, ",", " ", false);
        }
        List<String> set = null;
        if (StringsKt.contains(value, ",", false)) {
            ArrayList<String> history = (ArrayList<String>) StringsKt.split(value, new String[]{","}, false, 0);
            // Removing an existing copy before inserting at index 0 moves it to the front: history
            // "a,b" plus keyword "b" becomes "b,a".
            if (history.contains(keyword)) {
                history.remove(keyword);
            }
            history.add(0, keyword);
            set = history;
        } else if (!StringsKt.isBlank(value)) {
            // Only one entry is stored: re-adding it leaves one entry, and any other keyword goes
            // before it.
            if (TextUtils.equals(keyword, value)) {
                set = CollectionsKt.arrayListOf(new String[]{keyword});
            } else {
                set = CollectionsKt.arrayListOf(new String[]{keyword, value});
            }
        } else {
            set = CollectionsKt.arrayListOf(new String[]{keyword});
        }

        saveHistory(context, set);
    }

    public final void saveHistory(Context context, List<String> history) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String item : history) {
            stringBuilder.append(item);
            stringBuilder.append(",");
        }
        String result;
        // Every item is followed by a comma, so the last one is cut: ["b","a"] builds "b,a," and
        // saves "b,a"; an empty list saves an empty string.
        if (StringsKt.contains(stringBuilder, ",", false)) {
            result = stringBuilder.substring(0, stringBuilder.length() - 1);
        } else {
            result = stringBuilder.toString();
        }

        PrefUtils.putString(context, "ringtone.search.history", result);
    }

}
