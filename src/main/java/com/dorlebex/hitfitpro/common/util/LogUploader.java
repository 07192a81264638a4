/*
 * Copies the app database, and the zipped logs from external storage, into the cache directory.
 * upload calls copy once for each file. copy skips a source that is not a regular file, creates
 * the target's folders, and streams the bytes in 8 KB chunks. A failed copy is logged, not thrown,
 * so the other copy is still attempted.
 */
package com.dorlebex.hitfitpro.common.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the files for a feedback e-mail where the About screen attaches them: a copy of the
 * database as cache/dorlebex.db and the zipped logs as cache/log/log.zip.
 */
public class LogUploader {

    private final Context context;

    public LogUploader(Context context) {
        this.context = context;
    }

    public void upload() {
        File cacheDir = context.getCacheDir();
        copy(context.getDatabasePath("dorlebex.db"), new File(cacheDir, "dorlebex.db"));
        File logZip = new File(new File(Environment.getExternalStorageDirectory(), "HitFit_Pro_Log"), "log.zip");
        copy(logZip, new File(new File(cacheDir, "log"), "log.zip"));
    }

    private void copy(File from, File to) {
        if (!from.isFile()) {
            return;
        }
        // Creates the cache/log folder, which may not exist yet; without it the output stream
        // would fail to open.
        to.getParentFile().mkdirs();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e("LogUploader", "copy " + from + " failed", e);
        }
    }
}
