/*
 * Packs a list of files into one zip archive, each stored under its bare file name, and deletes
 * the partial archive when any step fails.
 */
package com.dorlebex.hitfitpro.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives.
 */
public class ZipUtils {

    /**
     * Writes the existing plain files of the list (not the archive itself) into a zip at
     * zipPath. Returns false when writing fails.
     */
    public static boolean zip(File[] files, String zipPath) {
        File target = new File(zipPath);
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            for (File file : files) {
                // Null entries, directories, missing files and the archive itself are passed over,
                // so the output is never read back into itself.
                if (file == null || !file.isFile() || file.getAbsoluteFile().equals(target.getAbsoluteFile())) {
                    continue;
                }
                // Only the file name is kept, so two files with the same name make putNextEntry
                // throw, which ends in false.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
            return true;
        } catch (Exception e) {
            target.delete();
            return false;
        }
    }
}
