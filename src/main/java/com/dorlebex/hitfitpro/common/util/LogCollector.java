/*
 * Captures this process's logcat output into a dated file and packs the saved logs into a zip.
 * getInstance builds one collector, which creates the log folder on external storage and records
 * the process id. startLogcat starts a LogcatWriter thread that reads logcat lines, keeps those
 * containing the pid and writes them with a timestamp. zipLogs later bundles every file in that
 * folder through ZipUtils.
 */
package com.dorlebex.hitfitpro.common.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogCollector {


    private static LogCollector instance = null;

    private int pid;
    private LogcatWriter logcatWriter = null;
    /**
     * Static and set by ensureLogDir, so the writer thread and zipLogs both use the folder chosen
     * when the collector was built.
     */
    private static String logDir;

    private LogCollector(Context ctx) {
        ensureLogDir(ctx);
        pid = android.os.Process.myPid();
    }

    public void ensureLogDir(Context ctx) {
        File externalDir = Environment.getExternalStorageDirectory();
        File file = new File(externalDir, "HitFit_Pro_Log");
        logDir = file.getPath();
        File logDirFile = new File(logDir);
        if (!logDirFile.exists()) {
            logDirFile.mkdirs();
        }
    }

    /**
     * Only the first call builds a collector; later calls ignore their context.
     */
    public static LogCollector getInstance(Context ctx) {
        if (instance == null) {
            instance = new LogCollector(ctx);
        }
        return instance;
    }


    /**
     * A Thread can be started only once, so this must run at most once per collector; a second
     * call would start the same writer again and throw IllegalThreadStateException.
     */
    public void startLogcat() {
        if (logcatWriter == null) {
            logcatWriter = new LogcatWriter(String.valueOf(pid), logDir);
        }
        logcatWriter.start();
    }

    private class LogcatWriter extends Thread {
        private BufferedReader reader = null;
        private Process process;
        private boolean running = true;
        String command = null;
        private FileOutputStream logOutput = null;
        private String pid;

        /**
         * The file is named after the current day and opened without append, so a second writer on
         * the same day truncates it; if opening fails, logOutput stays null and run reads lines
         * without writing any.
         */
        public LogcatWriter(String pid, String logDir) {
            this.pid = pid;
            try {
                logOutput = new FileOutputStream(new File(logDir, "Pro-" + getDate() + ".log"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            command = "logcat *:e *:i *:d | grep \"(" + this.pid + ")\"";
        }

        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line = null;

                while (running && (line = reader.readLine()) != null) {
                    if (!running) {
                        break;
                    }

                    if (line.length() == 0) {
                        continue;
                    }
                    if (logOutput != null) {
                        // Only lines containing the pid text are written, each prefixed by
                        // getDateTime and two spaces.
                        if (line.contains(pid)) {
                            logOutput.write((getDateTime() + "  " + line + "\n").getBytes());
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after a normal end and after an IOException alike, stopping the logcat
                // process and closing the reader and the file.
                if (process != null) {
                    process.destroy();
                    process = null;
                }

                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (logOutput != null) {
                    try {
                        logOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    logOutput = null;
                }
            }
        }
    }

    /**
     * A new SimpleDateFormat per call, since one instance is not safe to share between the writer
     * thread and other callers.
     */
    public static String getDateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }


    public static String getDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }


    /**
     * Returns null when the folder is missing or empty or when ZipUtils.zip reports failure;
     * otherwise returns the zip at logDir/log.zip, with any earlier copy deleted first.
     */
    public File zipLogs() {
        File dir = new File(logDir);
        if (!dir.exists()) {
            return null;
        }

        File[] logFiles = dir.listFiles();
        if (logFiles == null || logFiles.length <= 0) {
            return null;
        }

        File zipFile = new File(logDir + "/log.zip");
        if (zipFile.exists()) {
            zipFile.delete();
        }

        String path = zipFile.getAbsolutePath();
        boolean re = ZipUtils.zip(logFiles, path);
        Log.i("tempcan", "createZip: " + re);

        if (re) {
            return zipFile;
        }

        return null;
    }

    public void logInfo(String TAG, String msg) {
       android.util.Log.i(TAG, msg);
    }
}
