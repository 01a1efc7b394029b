/*
 * Static helpers that turn a byte count into a short size label, a Date into a minute-precision
 * string, and a path into its lower-case extension.
 */
package com.obvezo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    /**
     * Such as "512B", "1.5KB", "2.25MB", "1.00GB".
     */
    public static String formatFileSize(long size) {
        // The thresholds are powers of 1024, and Locale.US keeps the decimal mark a dot; 1536
        // fails this test and gives 1536 / 1024.0 = 1.5, so "1.5KB", while any negative size lands
        // here.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    public static String formatDate(Date date) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state; it
        // uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * The lower-case extension after the last dot of the name, or "" if there is none.
     */
    public static String getExtension(String path) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // Comparing with the last slash keeps a dot in a directory name from counting: "a.b/c" has
        // its dot at 1, before the slash at 3, and gives "", while "img/P.JPG" gives "jpg".
        return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.US) : "";
    }
}
