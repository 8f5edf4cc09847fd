package app.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Copies oldPath to newPath. A missing, empty or directory source returns without touching the
     * destination, and errors are only printed.
     */
    public static void copyFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        if (!oldFile.exists() || oldFile.length() <= 0 || oldFile.isDirectory()) {
            return;
        }
        File newFile = new File(newPath);
        // An existing destination is deleted before copying starts, even if the copy then fails.
        if (newFile.exists()) {
            newFile.delete();
        }
        if (newFile.getParentFile() != null && !newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs();
        }
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(oldPath);
            outputStream = new FileOutputStream(newFile);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] bytes = new byte[1024];
            while (true) {
                int len = inputStream.read(bytes);
                if (len == -1) {
                    break;
                }
                outputStream.write(bytes, 0, len);
            }
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy is dropped, so the caller finds no file as when the source is missing
            newFile.delete();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a File for path with any old file removed and parent directories created, without
     * creating the file itself.
     */
    public static File prepareFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * For subDir "audio" this gives "<external storage>/<package name>/audio/", always ending in a
     * separator.
     */
    public static String getAppMediaDir(Context context, String subDir) {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + context.getPackageName()
                + File.separator + subDir
                + File.separator;
    }

}
