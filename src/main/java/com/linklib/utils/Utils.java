/*
 * Static helpers for handing an APK to the installer, saving and reading small UTF-8 text files in
 * the app's files area, reading an installed package's version code and posting Handler messages.
 * The save and read helpers resolve their path the same way through sdFile, so a name written by
 * one is found by the other.
 */
package com.linklib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Hands the APK to the package installer through the FileProvider named by authority.
     */
    public static void installAPKF(Context context, String authority, File apkFile) {
        // FileProvider throws IllegalArgumentException when the file is not under a path
        // configured for this authority.
        Uri uri = FileProvider.getUriForFile(context, authority, apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private static File sdFile(Context context, String fileName) {
        // getExternalFilesDir gives null when external storage is unavailable; the internal files
        // directory is used then, so a file saved in one state cannot be found from the other.
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), fileName);
    }

    public static void saveDataToSD(Context context, String fileName, String data) {
        try {
            // Null data writes an empty file, and an existing file is overwritten.
            Files.write(sdFile(context, fileName).toPath(), (data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Failures are only logged and the caller is not told.
            MLog.e(TAG, "save " + fileName + " " + e);
        }
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String getStringFromSD(Context context, String fileName) {
        try {
            // A missing or unreadable file gives null, and the text is decoded as UTF-8.
            return new String(Files.readAllBytes(sdFile(context, fileName).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVerCode(Context context, String pkg) {
        try {
            // A package that is not installed makes the lookup throw, which gives 0.
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void sendMsg(Handler handler, Object obj, int what) {
        if (handler != null) {
            // A null handler is ignored, so a message sent after the handler is dropped simply
            // does nothing.
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    public static void sendMsg(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
