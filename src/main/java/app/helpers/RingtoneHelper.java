/*
 * Registers audio files in the media store and makes them the device's default sound or a
 * contact's ringtone. `setAsRingtone` is the main path. Before Android 11 it copies the file into
 * the Music folder with `copyFile` and registers it with `insertIntoMediaStore`. From Android 11
 * on it streams the file into a new entry through `saveAudioToMediaStore`. A resulting uri becomes
 * the default for the given type, and a `SetRingtoneSuccessEvent` carrying the outcome is then
 * posted on `RxBus`. Each media-store helper uses the external table when external storage is
 * mounted, and the internal one otherwise. The remaining helpers look up entries by title or id,
 * format durations and set a contact's custom ringtone.
 */
package app.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore.Audio.Media;

import androidx.core.content.ContentValuesKt;

import com.torrebex.ringtone.entity.SetRingtoneSuccessEvent;

import app.util.Logger;
import d.h.a.a.util.RxBus;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public final class RingtoneHelper {

    public static final RingtoneHelper INSTANCE = new RingtoneHelper();

    public static final void copyFile(File src, File dest) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(src);
        FileOutputStream fileOutputStream = new FileOutputStream(dest);
        try {
            // Copies in 1 KB chunks until `read` returns -1 at end of file, flushing after each
            // chunk.
            byte[] bytes = new byte[1024];
            while (true) {
                int len = fileInputStream.read(bytes);
                if (len == -1) {
                    break;
                }
                fileOutputStream.write(bytes, 0, len);
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error is printed and rethrown so callers see it; the finally block still closes
            // both streams.
            throw e;
        } finally {
            fileInputStream.close();
            fileOutputStream.close();
        }
    }

    public static final Uri insertIntoMediaStore(Context context, File ringtoneFile, String title) {
        Uri uri;
        // The entry is flagged as music, ringtone, notification and alarm at once, so one insert
        // serves every sound type.
        ContentValues contentValues = ContentValuesKt.contentValuesOf(
                new Pair<>("_data", ringtoneFile.getAbsolutePath()),
                new Pair<>("_display_name", title),
                new Pair<>("title", title),
                new Pair<>("mime_type", "audio/aac"),
                new Pair<>("is_music", Boolean.TRUE),
                new Pair<>("is_ringtone", Boolean.TRUE),
                new Pair<>("is_notification", Boolean.TRUE),
                new Pair<>("is_alarm", Boolean.TRUE)
        );
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            uri = Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = Media.INTERNAL_CONTENT_URI;
        }
        try {
            // Drop any earlier entry for the same file before inserting it again
            context.getContentResolver().delete(uri, "_data=?", new String[]{ringtoneFile.getAbsolutePath()});
            // A failed delete or insert is caught below and reported as a null uri.
            return context.getContentResolver().insert(uri, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final Uri saveAudioToMediaStore(Context context, String path, String title) throws IOException {
        Uri uri;
        String storageState = Environment.getExternalStorageState();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put(Media.DISPLAY_NAME, title);
        contentValues.put(Media.MIME_TYPE, "audio/aac");
        contentValues.put(Media.DATE_TAKEN, Long.valueOf(System.currentTimeMillis()));
        // The relative path puts the file in the shared Ringtones folder; this column exists only
        // on newer Android, which matches the version check in `setAsRingtone`.
        contentValues.put(Media.RELATIVE_PATH, "Ringtones");
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            uri = Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = Media.INTERNAL_CONTENT_URI;
        }
        // The entry is created empty first; its content uri is then opened for writing the audio
        // bytes.
        uri = context.getContentResolver().insert(uri, contentValues);
        if (uri != null) {
            byte[] buffer = new byte[1024];
            OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
            if (outputStream == null) {
                return null;
            }
            BufferedInputStream inputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedOutputStream = new BufferedOutputStream(outputStream);
                inputStream = new BufferedInputStream(new FileInputStream(path));
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    bufferedOutputStream.write(buffer, 0, read);
                    bufferedOutputStream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Drop the entry the audio could not be written into
                context.getContentResolver().delete(uri, null, null);
                uri = null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            }
        }
        // Null when the insert returned null or when copying the bytes failed.
        return uri;
    }

    public static final Uri findRingtoneUri(Context context, String title) {
        Uri uri;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            uri = Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = Media.INTERNAL_CONTENT_URI;
        }
        Uri foundUri = null;
        // Matches on exact title, so two entries with the same title resolve to whichever the
        // cursor yields first.
        Cursor cursor = context.getContentResolver().query(uri, null, "title=?", new String[]{title}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // `withAppendedPath` does not return null, so the loop stops after the first
                    // row. Example: _id 42 gives the table uri followed by "/42".
                    foundUri = Uri.withAppendedPath(uri, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    if (foundUri != null) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return foundUri;
    }

    public static final String formatDuration(int duration) {
        // Input is whole seconds. Examples: 3725 gives "1:02:05", 125 gives "2:05", and 45 gives
        // "45" followed by the seconds suffix.
        int seconds = duration % 60;
        int minutes = duration / 60 % 60;
        int hours = duration / 3600;
        return hours > 0
                ? hours + ":" + String.format(Locale.US, "%02d:%02d", minutes, seconds)
                : minutes > 0
                ? minutes + ":" + String.format(Locale.US, "%02d", seconds)
                : seconds + "秒";
    }

    public static final Uri getDefaultRingtoneUri(Context context, int type) {
        // `type` is one of the `RingtoneManager` type constants, such as ringtone, notification or
        // alarm.
        return RingtoneManager.getActualDefaultRingtoneUri(context, type);
    }

    // Returns [title, path] of the media entry with the given id
    public static final ArrayList<String> getRingtoneTitleAndPath(Context context, String id, boolean isSystemRingtone) {
        String title = "";
        String path = "";
        // `isSystemRingtone` picks the internal table, otherwise the external one; only the first
        // matching row is read.
        Cursor cursor = context.getContentResolver().query(!isSystemRingtone ? Media.EXTERNAL_CONTENT_URI : Media.INTERNAL_CONTENT_URI,
                new String[]{"title", "_data"}, "_id=?",
                new String[]{id}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    title = cursor.isNull(cursor.getColumnIndex("title")) ? null : cursor.getString(cursor.getColumnIndex("title"));
                    if (title == null) {
                        title = "";
                    }
                    path = cursor.getString(cursor.getColumnIndex("_data"));
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            cursor.close();
        }
        // Always two elements; both stay empty when no row matches or the cursor is null.
        return CollectionsKt.arrayListOf(title, path);
    }

    public static final void setAsRingtone(Context context, int ringtoneType, String path, String title) {
        Uri ringtoneUri;
        try {
            // Before Android 11 the file is copied into Music and registered directly
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // The copy goes into the Music folder on the external storage root, which is
                // created when missing.
                File ringtoneFile = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
                if (!ringtoneFile.exists()) {
                    ringtoneFile.mkdirs();
                }
                ringtoneFile = new File(ringtoneFile, new File(path).getName());
                if (ringtoneFile.exists()) {
                    // An older file with the same name is removed so the copy starts from an empty
                    // file.
                    ringtoneFile.delete();
                }
                ringtoneFile.createNewFile();
                copyFile(new File(path), ringtoneFile);
                // `insertIntoMediaStore` also deletes any earlier entry for this path, so repeated
                // settings do not pile up duplicates.
                ringtoneUri = insertIntoMediaStore(context, ringtoneFile, title);
            } else {
                ringtoneUri = saveAudioToMediaStore(context, path, title);
            }
        } catch (IOException e) {
            // A file that can't be copied or written is reported as a failed setting
            e.printStackTrace();
            ringtoneUri = null;
        }
        if (ringtoneUri != null) {
            // The default changes only when registration produced a uri.
            RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, ringtoneUri);
        }
        // Posted on both outcomes; the flag tells listeners whether the setting worked.
        RxBus.getInstanceLazy().post(new SetRingtoneSuccessEvent(ringtoneUri != null));
    }

    public static final boolean assignRingtoneToContact(Context context, String phone, String ringtonePath) {
        // The phone number is encoded and used to filter phone rows, and only the first match is
        // used.
        Uri filterUri = Uri.withAppendedPath(CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phone));
        boolean updated = false;
        Cursor cursor = context.getContentResolver().query(filterUri, new String[]{"contact_id", "lookup"}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The lookup uri is built from the contact id and lookup key of that first match.
            Uri lookupUri = Contacts.getLookupUri(cursor.getLong(cursor.getColumnIndex("contact_id")), cursor.getString(cursor.getColumnIndex("lookup")));
            cursor.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put("custom_ringtone", Uri.fromFile(new File(ringtonePath)).toString());
            int updatedRows = context.getContentResolver().update(lookupUri, contentValues, null, null);
            // True only if at least one contact row was changed; no match or a null cursor gives
            // false.
            if (updatedRows > 0) {
                updated = true;
            }
            return updated;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure turns the cast into a no-op at run time, so a checked exception leaves
        // without a `throws` clause. The method never returns normally, and its return type lets
        // callers write `throw sneakyThrow(e)`.
        throw (T) thrown;
    }
}
