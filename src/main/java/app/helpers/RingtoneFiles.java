/*
 * File helpers for ringtone audio: a channel-based copy that reports its outcome to a callback, a
 * launcher for the download service, and builders for the paths where audio files are kept. The
 * path builders only make strings; they neither create folders nor check that files exist.
 * Download and ringtone paths share the naming pattern title, underscore, id, ".aac", but sit in
 * different root folders.
 */
package app.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.torrebex.ringtone.entity.ringtone.LocalVideo;
import com.torrebex.ringtone.entity.ringtone.RingtoneData;
import com.torrebex.ringtone.service.FileDownloadService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class RingtoneFiles {

    public static final RingtoneFiles INSTANCE = new RingtoneFiles();

    // Reports 0 to the callback on success and -1 on failure
    public static final void copyFile(File from, File to, final Function1<? super Integer, Unit> callback) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(from).getChannel();
            outChannel = new FileOutputStream(to).getChannel();
            // One transfer of the whole source length, starting at position 0 of the target.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            callback.invoke(0);
        } catch (Exception e) {
            e.printStackTrace();
            // Open and copy failures reach the caller as -1 rather than an exception; only a
            // failing `close` in the finally block can still throw.
            callback.invoke(-1);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    public static final void startDownload(Context context, RingtoneData ringtone) {
        Intent intent = new Intent(context, FileDownloadService.class);
        // The service receives the ringtone under the key "ringtone".
        intent.putExtra("ringtone", ringtone);
        context.startService(intent);
    }

    public static final String getLocalVideoPath(Context context, LocalVideo video) {
        StringBuilder sb = new StringBuilder();
        // Example: a video titled "clip" maps to external storage root + "/" + package name +
        // "/extra_videos/clip.aac".
        sb.append(Environment.getExternalStorageDirectory().getPath());
        sb.append("/");
        sb.append(context.getPackageName());
        sb.append("/extra_videos/");
        sb.append(video.getTitle());
        sb.append(".aac");
        return sb.toString();
    }

    public static final String getDownloadPath(Context context, RingtoneData ringtone) {
        StringBuilder sb = new StringBuilder();
        // Example: title "Bell" with id 7 gives the app's external files folder +
        // "/ringtone/Bell_7.aac".
        sb.append(context.getExternalFilesDir(null));
        sb.append("/ringtone/");
        sb.append(ringtone.getTitle());
        sb.append('_');
        sb.append(ringtone.getId());
        sb.append(".aac");
        return sb.toString();
    }

    public static final String getRingtonePath(Context context, RingtoneData ringtone) {
        StringBuilder sb = new StringBuilder();
        // Same file name as `getDownloadPath`, but under the external storage root plus the
        // package name instead of the app's files folder.
        sb.append(Environment.getExternalStorageDirectory().getPath());
        sb.append("/");
        sb.append(context.getPackageName());
        sb.append("/ringtone/");
        sb.append(ringtone.getTitle());
        sb.append('_');
        sb.append(ringtone.getId());
        sb.append(".aac");
        return sb.toString();
    }
}
