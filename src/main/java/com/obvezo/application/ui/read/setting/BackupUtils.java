/*
 * Copies the app's database file into a backup folder without losing the previous copy until a
 * full new one exists. The database file is found through FlowManager. It is copied to a ".tmp"
 * file beside the backup and only then renamed over it.
 */
package com.obvezo.application.ui.read.setting;

import android.content.Context;

import com.obvezo.application.read.bean.DbMigrations;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Automatic backup: a copy of the book database (the shelf, reading positions and bookmarks) in
 * the app's backup folder, renewed after each book is closed.
 */
public class BackupUtils {

    public static File getBackupDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the folder then
        // falls back to internal app files.
        File base = context.getExternalFilesDir(null);
        return new File(base != null ? base : context.getFilesDir(), "backup");
    }

    public static void backup() throws Exception {
        Context context = FlowManager.getContext();
        File source = context.getDatabasePath(FlowManager.getDatabase(DbMigrations.class).getDatabaseFileName());
        // No database yet means there is nothing to back up; this is not an error.
        if (!source.exists()) {
            return;
        }
        File dir = getBackupDir(context);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new java.io.IOException("Cannot create " + dir);
        }
        File target = new File(dir, source.getName());
        // If the copy throws, only this temp file is left half-written and the old backup stays as
        // it was.
        File temp = new File(dir, source.getName() + ".tmp");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        if (!temp.renameTo(target)) {
            throw new java.io.IOException("Cannot write " + target);
        }
    }
}
