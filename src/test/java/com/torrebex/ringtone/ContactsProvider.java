package com.torrebex.ringtone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** content://com.android.contacts: phone rows (contact_id, lookup, display_name, data1, custom_ringtone). */
public class ContactsProvider extends ContentProvider {
    /**
     * Each row's contact_id is its 1-based position when added, and update() matches on it.
     */
    public final List<ContentValues> rows = new ArrayList<>();

    public static ContactsProvider install() {
        return Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    public void add(String name, String phone, String ringtone) {
        ContentValues row = new ContentValues();
        // The first row added gets contact_id 1 and lookup "key1", the third gets 3 and "key3".
        row.put("contact_id", rows.size() + 1);
        row.put("lookup", "key" + (rows.size() + 1));
        row.put("display_name", name);
        row.put("data1", phone);
        row.put("custom_ringtone", ringtone);
        rows.add(row);
    }

    public String ringtoneOf(String name) {
        Cursor cursor = select(rows, new String[]{"custom_ringtone"}, "display_name", name);
        // Null both when no row has that name and when the row's ringtone is unset.
        return cursor.moveToFirst() ? cursor.getString(0) : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    // data/phones lists every number; data/phones/filter/<number> finds one
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Selection, args and sort order are ignored. Without "filter" the column is null, so
        // every row matches; with it, data1 must equal the last segment.
        return select(rows, projection, path.contains("filter") ? "data1" : null, uri.getLastPathSegment());
    }

    // contacts/lookup/<key>/<id>
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = 0;
        for (ContentValues row : rows) {
            // Only the trailing id is compared; the lookup key in the path is not checked. All
            // matching rows take every value given.
            if (row.getAsString("contact_id").equals(uri.getLastPathSegment())) {
                row.putAll(values);
                count++;
            }
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    private static MatrixCursor select(List<ContentValues> rows, String[] projection, String column, String value) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            // String.valueOf turns a missing or null column into "null", so such a row matches
            // only the value "null".
            if (column == null || String.valueOf(row.get(column)).equals(value)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Projected columns a row lacks come back as null in the cursor.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }
}
