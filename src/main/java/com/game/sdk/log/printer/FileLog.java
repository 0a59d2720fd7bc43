/*
 * Formats one log line with the current time and appends it to a per-day or named file. The folder
 * is created as needed, and a failed write is reported only to logcat.
 */
package com.game.sdk.log.printer;

import android.util.Log;

import com.game.sdk.log.GameLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLog {
    /**
     * Appends "time tag header msg" as one line to dir/name, name defaulting to the day's
     * "yyyy-MM-dd.log".
     */
    public static void printFile(String tag, File dir, String name, String header, String msg) {
        Date now = new Date();
        if (name == null) {
            // Locale.US keeps the digits ASCII whatever the device locale, so the file name stays
            // stable.
            name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log";
        }
        // Header and msg are joined with no space: tag "T", header "[a] " and msg "x" give
        // "12:00:00.000 T [a] x".
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + tag + " " + header + msg + GameLog.LINE_SEPARATOR;
        try {
            dir.mkdirs();
            // Opening with append true adds to the day's file instead of replacing it. The result
            // of mkdirs is ignored, so a folder that can't be made shows up here as an
            // IOException.
            OutputStream out = new FileOutputStream(new File(dir, name), true);
            try {
                out.write(line.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(tag, "log file failed: " + e);
        }
    }
}
