package app.helpers;

import android.content.Context;
import android.text.TextUtils;

import app.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public final class SearchHistory {

    public static final SearchHistory INSTANCE = new SearchHistory();

    public final void clearHistory(Context context) {
        PrefUtils.putString(context, "ringtone.search.history", "");
    }

    public final ArrayList<String> getHistory(Context context) {
        ArrayList<String> return_;
        String history = PrefUtils.getString(context, "ringtone.search.history", null, 4, null);
        if (f.e0.o.F(history, ",", false, 2, null)) {
            return_ = (ArrayList<String>) f.e0.o.k0(history, new String[]{","}, false, 0, 6, null);
        } else if (!f.e0.n.p(history)) {
            return_ = f.t.k.c(new String[]{history});
        } else {
            return_ = null;
        }
        return return_;
    }

    public final void addKeyword(Context context, String keyword) {
        String value = PrefUtils.getString(context, "ringtone.search.history", null, 4, null);
        if (f.e0.o.F(keyword, ",", false, 2, null)) {
            keyword = f.e0.n.w(keyword, ",", " ", false, 4, null);
        }
        List<String> set = null;
        if (f.e0.o.F(value, ",", false, 2, null)) {
            ArrayList<String> history = (ArrayList<String>) f.e0.o.k0(value, new String[]{","}, false, 0, 6, null);
            if (history.contains(keyword)) {
                history.remove(keyword);
            }
            history.add(0, keyword);
            set = history;
        } else if (!f.e0.n.p(value)) {
            if (TextUtils.equals(keyword, value)) {
                set = f.t.k.c(new String[]{keyword});
            } else {
                set = f.t.k.c(new String[]{keyword, value});
            }
        } else {
            set = f.t.k.c(new String[]{keyword});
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
        if (f.e0.o.F(stringBuilder, ",", false, 2, null)) {
            result = stringBuilder.substring(0, stringBuilder.length() - 1);
        } else {
            result = stringBuilder.toString();
        }

        PrefUtils.putString(context, "ringtone.search.history", result);
    }

}
