/*
 * An in-memory SQLite content provider that install() registers under the MediaStore authority.
 * song() and video() insert through the content resolver, so their rows go through insert just as
 * the app's own inserts would. query, update and delete take the table from the URI's second path
 * segment and limit an id URI to that one _id. insert also registers stream suppliers on
 * Robolectric's shadow resolver, so opening a row's URI reads or writes its _data file.
 */
package com.torrebex.ringtone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The device's media store ("media" authority) as a phone holds it: audio and video rows in SQLite, answering
 * each query with its own selection and sort order; each row's uri opens its file (_data).
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * The database is created in onCreate and lasts only as long as this provider.
     */
    private SQLiteDatabase db;

    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds a song (music when ringtone is false) at path. */
    public void song(String path, String title, String artist, int durationMs, boolean ringtone) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("_display_name", new File(path).getName());
        v.put("title", title);
        v.put("artist", artist);
        v.put("duration", durationMs);
        // is_music and is_ringtone are set as opposites, so a row counts as one or the other.
        v.put("is_music", ringtone ? 0 : 1);
        v.put("is_ringtone", ringtone ? 1 : 0);
        getContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * Adds a video row at path with its title and duration. Its artist and display name are left
     * null.
     */
    public void video(String path, String title, int durationMs) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("duration", durationMs);
        getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        // Passing null to create gives an in-memory database that is never written to disk.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"audio", "video"}) {
            // Both tables have the same columns, and the category flags default to 0.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " title TEXT, artist TEXT, duration INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 0,"
                    + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                    + " datetaken INTEGER, relative_path TEXT)");
        }
        return true;
    }

    /** content://media/external/audio/media[/id] → table "audio", optionally one row. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static String where(Uri uri, String selection) {
        // A URI with fewer than four segments covers the whole table. With an id, the result is
        // "_id=7 AND (selection)", and the brackets keep an OR inside the selection from widening
        // past that one row.
        if (uri.getPathSegments().size() < 4) return selection;
        String id = "_id=" + ContentUris.parseId(uri);
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    /** A row inserted without a file (as MediaStore does on Android 10+) gets one in the cache dir; its uri opens it. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws when the insert fails instead of returning -1, so the row URI
        // always carries a real id.
        Uri row = ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
        String path = values.getAsString("_data");
        if (path == null) {
            // The file is named after the table and the id, for example "audio7" in the cache
            // folder. The update on the row URI stores that path back into the row.
            path = new File(getContext().getCacheDir(), table(uri) + ContentUris.parseId(row)).getPath();
            ContentValues file = new ContentValues();
            file.put("_data", path);
            update(row, file, null, null);
        }
        File file = new File(path);
        ShadowContentResolver resolver = Shadows.shadowOf(getContext().getContentResolver());
        // The suppliers open a new stream on each request. The output stream creates or truncates
        // the file.
        resolver.registerOutputStreamSupplier(row, () -> open(() -> new FileOutputStream(file)));
        resolver.registerInputStreamSupplier(row, () -> open(() -> new FileInputStream(file)));
        return row;
    }

    /**
     * Wraps the checked exception from opening a file in a RuntimeException, because the stream
     * suppliers cannot throw checked exceptions.
     */
    private static <T> T open(Callable<T> stream) {
        try {
            return stream.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            // The mime type of the first matching row, or null when no row matches. song() and
            // video() never set mime_type, so their rows also give null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
