/*
 * Reads the device's media index through the content resolver and turns each row into a
 * `LocalSong` or `LocalVideo`. Both methods walk the cursor row by row and put empty strings and 0
 * in place of null columns. A row whose reading throws is logged and skipped, so one bad row does
 * not end the scan. A null cursor yields an empty list, and the cursor is closed once the loop
 * ends.
 */
package app.helpers;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Video;

import app.util.Logger;

import com.torrebex.ringtone.entity.ringtone.LocalSong;
import com.torrebex.ringtone.entity.ringtone.LocalVideo;

import java.util.ArrayList;

public final class LocalMediaQuery {

    public static final LocalMediaQuery INSTANCE = new LocalMediaQuery();

    public static final ArrayList<LocalSong> getLocalSongs(Context context) {
        ArrayList<LocalSong> songs = new ArrayList<>();
        // The selection keeps only rows flagged as music, so entries with that flag at 0 are left
        // out.
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, Media.IS_MUSIC + " != 0", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    String artist;
                    Integer duration;
                    // `getColumnIndex` returns -1 for a missing column, which makes the cursor
                    // call throw; the catch below then drops just this row.
                    String displayName = cursor.isNull(cursor.getColumnIndex("_display_name")) ? null : cursor.getString(cursor.getColumnIndex("_display_name"));
                    if (displayName == null) {
                        displayName = "";
                    }
                    if (cursor.isNull(cursor.getColumnIndex("artist"))) {
                        artist = null;
                    } else {
                        artist = cursor.getString(cursor.getColumnIndex("artist"));
                    }
                    if (artist == null) {
                        artist = "";
                    }
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    if (cursor.isNull(cursor.getColumnIndex("duration"))) {
                        duration = null;
                    } else {
                        // Duration is kept in the media store's unit (milliseconds) and passed on
                        // unchanged.
                        duration = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("duration")));
                    }
                    // A null duration becomes 0, so every song carries a number.
                    int durationValue = duration == null ? 0 : duration.intValue();
                    // The media store reports a missing artist as "<unknown>"
                    if ("<unknown>".equals(artist)) {
                        // The placeholder is swapped for the app's own "unknown" label before the
                        // song is built.
                        artist = "未知";
                    }
                    songs.add(new LocalSong(displayName, artist, path, durationValue));
                } catch (Exception e) {
                    // Logging inside the loop lets the scan go on to the next row.
                    Logger.error(e);
                }
            }
            cursor.close();
        }
        return songs;
    }

    public static final ArrayList<LocalVideo> getLocalVideos(Context context) {
        ArrayList<LocalVideo> videos = new ArrayList<>();
        // No selection, so every row of the external video table is returned.
        Cursor cursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    Integer duration;
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    String title = cursor.isNull(cursor.getColumnIndex("title")) ? null : cursor.getString(cursor.getColumnIndex("title"));
                    if (title == null) {
                        title = "";
                    }
                    if (cursor.isNull(cursor.getColumnIndex("duration"))) {
                        duration = null;
                    } else {
                        duration = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("duration")));
                    }
                    // Same default as for songs: a missing duration becomes 0.
                    if (duration == null) {
                        duration = Integer.valueOf(0);
                    }
                    int durationValue = duration.intValue();
                    videos.add(new LocalVideo(path, title, durationValue));
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            cursor.close();
        }
        return videos;
    }
}
