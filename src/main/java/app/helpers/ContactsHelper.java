/*
 * Reads each phone row from the contacts provider with its display name and custom ringtone, and
 * groups the rows by the first letter of a Latin sort key built with pinyin4j. Groups sit in a
 * TreeMap ordered A to Z with '#' last. Contacts inside each group are sorted by sort key once all
 * rows are read. INSTANCE holds no state.
 */
package app.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;

import com.torrebex.ringtone.entity.ringtone.Contact;
import com.torrebex.ringtone.entity.ringtone.ContactGroup;

import app.util.Logger;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TreeMap;

public final class ContactsHelper {

    public static final ContactsHelper INSTANCE = new ContactsHelper();

    // The phone's contacts (name, number, current custom ringtone) grouped by initial: A-Z, then '#'
    public final ArrayList<ContactGroup> loadContactGroups(Context context) {
        // Plain compareTo would put '#' before 'A', so '#' is forced last; for example, the keys
        // B, #, A come out as A, B, #.
        TreeMap<String, ContactGroup> groups = new TreeMap<>((a, b) ->
                a.equals(b) ? 0 : "#".equals(a) ? 1 : "#".equals(b) ? -1 : a.compareTo(b));
        try {
            Cursor cursor = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.CUSTOM_RINGTONE},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String phone = cursor.getString(1);
                    // A row without a number is skipped, while a missing name falls back to the
                    // number, whose digits then land in '#'.
                    if (phone == null) {
                        continue;
                    }
                    String name = cursor.getString(0);
                    if (name == null) {
                        name = phone;
                    }
                    // For example, "铃声" gives the key "LINGSHENG" and the group "Z"... no: the
                    // first letter L, so group "L"; " bob" gives "BOB" and group "B"; "123", "é"
                    // or an empty name give '#'.
                    String piny = sortKeyOf(name);
                    char first = piny.isEmpty() ? '#' : piny.charAt(0);
                    String initial = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
                    ContactGroup group = groups.get(initial);
                    if (group == null) {
                        group = new ContactGroup(initial, new ArrayList<>());
                        groups.put(initial, group);
                    }
                    // getRingtoneTitle may run one extra provider query for each contact that has
                    // a custom ringtone.
                    group.addContact(new Contact(name, piny, phone, getRingtoneTitle(context, cursor.getString(2))));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        ArrayList<ContactGroup> result = new ArrayList<>(groups.values());
        for (ContactGroup group : result) {
            // Collections.sort is stable, so contacts with equal keys keep their provider order.
            Collections.sort(group.getContacts(), (a, b) -> a.getPiny().compareTo(b.getPiny()));
        }
        return result;
    }

    // Latin sort key of a name: each Chinese character by its pinyin, the rest upper-cased
    private static String sortKeyOf(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : name.trim().toCharArray()) {
            String[] pinyin = null;
            try {
                // pinyin4j returns null for a character that is not Chinese; for a character with
                // several readings, only the first is used.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                Logger.error(e);
            }
            // For example, '铃' becomes "LING", while 'b' becomes "B" and '1' stays "1".
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c).toUpperCase(Locale.ROOT));
        }
        return sb.toString();
    }

    // Title of a custom ringtone: the media title for a content uri, else the file name without extension
    private static String getRingtoneTitle(Context context, String ringtone) {
        if (ringtone == null || ringtone.isEmpty()) {
            return "";
        }
        Uri uri = Uri.parse(ringtone);
        String title = null;
        // Only content URIs are queried for a title column; other schemes, and a query that fails
        // or returns no row, fall through to the path.
        if ("content".equals(uri.getScheme())) {
            try {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{"title"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        title = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        if (title == null) {
            title = uri.getLastPathSegment();
            if (title == null) {
                return "";
            }
            // dot > 0 leaves a name like ".ogg" whole, while "ring.mp3" becomes "ring".
            int dot = title.lastIndexOf('.');
            if (dot > 0) {
                title = title.substring(0, dot);
            }
        }
        return title;
    }
}
