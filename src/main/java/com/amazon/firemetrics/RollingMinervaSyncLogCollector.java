/*
 * Appends tagged lines to one text file per day in external storage and keeps at most seven such
 * files, deleting the oldest. It does nothing unless the ENABLE_PERM_LOG system property reads
 * "true" when the singleton is built. In that case a worker thread first loads existing log files
 * into a queue. Every later collectLog call posts a write to that same thread, so the file state
 * is touched only there, in posting order.
 */
package com.amazon.firemetrics;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Rolling log collector for Minerva sync testing. When the system property ENABLE_PERM_LOG
 * is "true", collected logs are written to files in external storage.
 *
 * One file is written per day, named like FireLauncherLog_Minerva_yyyyMMdd.txt.
 * At most 7 files are kept; the oldest ones are deleted.
 */
public final class RollingMinervaSyncLogCollector {
    private static final String TAG = FireMetricsLog.getTag(RollingMinervaSyncLogCollector.class);
    private static final SimpleDateFormat FILE_TIME_STAMP_DATE_FORMAT =
            new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat LOG_TIME_STAMP_DATE_FORMAT =
            new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");

    /**
     * Matches any file name that begins with the log file prefix.
     */
    private static final String LOG_FILE_REGEX =
            String.format("^%s.*", "FireLauncherLog_Minerva_");
    // The date stamp follows the file name prefix
    private static final int DATE_START_INDEX =
            "FireLauncherLog_Minerva_".length();
    /**
     * With the 24-character prefix, substring(24, 32) yields the eight yyyyMMdd digits.
     */
    private static final int DATE_END_INDEX =
            "FireLauncherLog_Minerva_".length() + "yyyyMMdd".length();
    /**
     * Orders non-log files first, then log files by ascending date, so after sorting the last log
     * file is the newest. Subtracting eight-digit date values cannot overflow an int.
     */
    private static final Comparator<? super File> FILE_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            if (lhs.getName().matches(LOG_FILE_REGEX) && rhs.getName().matches(LOG_FILE_REGEX)) {
                return getTimeStampFromFileName(lhs) - getTimeStampFromFileName(rhs);
            }
            return Boolean.compare(lhs.getName().matches(LOG_FILE_REGEX),
                    rhs.getName().matches(LOG_FILE_REGEX));
        }
    };

    private static RollingMinervaSyncLogCollector INSTANCE;

    /**
     * File's natural order compares path names. All log names share one directory and prefix, so
     * the smallest is the oldest date and poll removes it.
     */
    private final Queue<File> logFiles = new PriorityQueue<>();
    private Handler backgroundHandler;
    private File currentLogFile;
    /**
     * Stays false if the property read throws, so no thread is started and collectLog ignores
     * every call.
     */
    private boolean isLogRedirectingEnabled;

    private RollingMinervaSyncLogCollector() {
        try {
            // Read with the cache off, so a fresh getprop runs whenever an instance is built.
            isLogRedirectingEnabled =
                    SystemProperties.get("ENABLE_PERM_LOG", false)
                            .equals("true");
        } catch (Exception e) {
            Log.e(TAG, "Enabled check failed so falling back to not enabled", e);
        }

        if (isLogRedirectingEnabled) {
            Log.d(TAG, "Sync testing logging enabled");
            startInitialization();
        }
    }

    static int getTimeStampFromFileName(File file) {
        // Expects a name of at least 32 characters whose eight characters after the prefix form a
        // number.
        return Integer.valueOf(file.getName().substring(DATE_START_INDEX, DATE_END_INDEX));
    }

    static String getFileTimeStamp(Date date) {
        return FILE_TIME_STAMP_DATE_FORMAT.format(date);
    }

    static String getLogTimeStamp(Date date) {
        return LOG_TIME_STAMP_DATE_FORMAT.format(date);
    }

    public static synchronized RollingMinervaSyncLogCollector getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RollingMinervaSyncLogCollector();
        }
        return INSTANCE;
    }

    private void startInitialization() {
        HandlerThread workerThread = new HandlerThread("SyncLogCollectorThread", Process.THREAD_PRIORITY_LESS_FAVORABLE);
        workerThread.start();
        backgroundHandler = new Handler(workerThread.getLooper());
        // Posted before any write can be posted, so the queue and the current file are loaded
        // before the first write runs.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                initializeQueue();
            }
        });
    }

    /**
     * Collects a tagged log message for a Minerva metric.
     */
    public synchronized void collectLog(final String tag, final String log) {
        if (isLogRedirectingEnabled) {
            // Do IO on background thread.
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The date is taken when the task runs on the worker thread, not when
                    // collectLog was called.
                    writeLogToFileAndMaintainFiles(tag, log, Calendar.getInstance().getTime());
                }
            });
        }
    }

    private void writeLogToFileAndMaintainFiles(String tag, String log, Date date) {
        // start a new log file on a new day
        if (currentLogFile == null ||
                Integer.valueOf(getFileTimeStamp(date)) > getTimeStampFromFileName(currentLogFile)) {
            // A new file is needed when none is current or today's yyyyMMdd number exceeds the
            // current file's. For example, a current file from the previous day gives a smaller
            // number and rolls over, while a same-day call just appends.
            createNewLogFile(date);
            // check if there are too many log files, if so delete them
            deleteExtraLogFiles();
        }

        // append to the current log file
        try (
                FileWriter fileWriter = new FileWriter(currentLogFile, true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)
        ) {
            // The file is opened in append mode and closed after each line; each line holds the
            // log time, the tag and the message.
            bufferedWriter.write(String.format("%s %s: %s \n", getLogTimeStamp(date), tag, log));
        } catch (IOException ex) {
            Log.e(TAG, "an error occurs when trying writing to " + currentLogFile.getName(), ex);
        }
    }

    private void createNewLogFile(Date date) {
        try {
            Log.d(TAG, "Try to createNewLogFile");
            String currentFileName =
                    "FireLauncherLog_Minerva_" + getFileTimeStamp(date) + ".txt";
            currentLogFile = new File(Environment.getExternalStorageDirectory(), currentFileName);
            // createNewFile returns false without error if the file already exists, so an existing
            // file is reused.
            currentLogFile.createNewFile();
            logFiles.add(currentLogFile);
            Log.d(TAG, currentLogFile.getName() + " has been created");
        } catch (IOException ex) {
            Log.e(TAG, "Failed to create " + currentLogFile.getName(), ex);
        }
    }

    private void deleteExtraLogFiles() {
        Log.d(TAG, "Try to deleteExtraLogFiles");
        // Removes the oldest files until seven remain; a file leaves the queue even when its
        // delete fails.
        while (logFiles.size() > 7) {
            File toBeDeleted = logFiles.poll();
            if (toBeDeleted.delete()) {
                Log.d(TAG, toBeDeleted.getName() + " has been deleted");
            } else {
                Log.d(TAG, "Failed to delete " + toBeDeleted.getName());
            }
        }
    }

    private void initializeQueue() {
        Log.d(TAG, "initialize queue");
        File[] listedFiles = Environment.getExternalStorageDirectory().listFiles();
        // listFiles returns null when the directory cannot be read; the queue then starts empty
        // and the first write creates today's file.
        if (listedFiles == null) {
            Log.e(TAG, "Unable to list external storage directory");
            return;
        }
        List<File> files = Arrays.asList(listedFiles);
        Collections.sort(files, FILE_COMPARATOR);
        // Because of the sort, the last matching file assigned becomes current, and it is the
        // newest.
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getName().matches(LOG_FILE_REGEX)) {
                logFiles.add(files.get(i));
                Log.d(TAG, "add " + files.get(i).getName() + " to queue");
                currentLogFile = files.get(i);
            }
        }
    }
}
