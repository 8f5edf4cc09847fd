package com.torrebex.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The phone's media store and contacts as in-memory providers: rows, files and mime types as a phone holds them. */
public final class PhoneProviders {

    /** content://media: audio entries with their files; rows found by the id in the uri or one "column=?" selection. */
    public static class Media extends ContentProvider {
        public final List<ContentValues> rows = new ArrayList<>();

        public static Media install() {
            return Robolectric.setupContentProvider(Media.class, "media");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            row.put("_id", rows.size() + 1);
            rows.add(row);
            Uri entry = ContentUris.withAppendedId(uri, rows.size());
            // the entry's file, written and read through the resolver's streams
            ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
            resolver.registerOutputStreamSupplier(entry, () -> open(() -> new FileOutputStream(file(entry))));
            resolver.registerInputStreamSupplier(entry, () -> open(() -> new FileInputStream(file(entry))));
            return entry;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String last = uri.getLastPathSegment();
            boolean byId = last != null && last.matches("\\d+");
            return select(rows, projection, byId ? "_id" : column(selection), byId ? last : args == null ? null : args[0]);
        }

        @Override
        public String getType(Uri uri) {
            return row(uri).getAsString("mime_type");
        }


        public File file(Uri uri) {
            return new File(getContext().getCacheDir(), "media_" + row(uri).getAsString("_id"));
        }

        ContentValues row(Uri uri) {
            return rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** content://com.android.contacts: phone rows (contact_id, lookup, display_name, data1, custom_ringtone). */
    public static class Contacts extends ContentProvider {
        public final List<ContentValues> rows = new ArrayList<>();

        public static Contacts install() {
            return Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        }

        public void add(String name, String phone, String ringtone) {
            ContentValues row = new ContentValues();
            row.put("contact_id", rows.size() + 1);
            row.put("lookup", "key" + (rows.size() + 1));
            row.put("display_name", name);
            row.put("data1", phone);
            row.put("custom_ringtone", ringtone);
            rows.add(row);
        }

        public String ringtoneOf(String name) {
            Cursor cursor = select(rows, new String[]{"custom_ringtone"}, "display_name", name);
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
            return select(rows, projection, path.contains("filter") ? "data1" : null, uri.getLastPathSegment());
        }

        // contacts/lookup/<key>/<id>
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int count = 0;
            for (ContentValues row : rows) {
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
    }

    interface Opener<T> {
        T open() throws IOException;
    }

    static <T> T open(Opener<T> opener) {
        try {
            return opener.open();
        } catch (IOException e) {
            return null;
        }
    }

    static String column(String selection) {
        return selection == null ? null : selection.replace("=?", "").trim();
    }

    static MatrixCursor select(List<ContentValues> rows, String[] projection, String column, String value) {
        if (projection == null) {
            projection = new String[]{"_id", "title", "_data"};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            if (column == null || String.valueOf(row.get(column)).equals(value)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }
}
