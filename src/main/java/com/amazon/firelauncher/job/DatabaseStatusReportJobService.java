/*
 * Runs the daily database report as a JobService. The work moves to a background-priority thread,
 * which finds the app's database folder and walks its files. Each regular file's size is recorded
 * as DB_FILE_SIZE. Sizes are then summed per database (main file plus its -shm, -wal or -journal
 * companion) and recorded as DB_SIZE, and finally the sum of those is recorded as DB_FOLDER_SIZE.
 * Remote-config database files, whose names embed a long resource name, are grouped under one
 * fixed name. Each such file is reported under a shortened name.
 */
package com.amazon.firelauncher.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Process;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PrioritizedThread;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.StatusMetric;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Report Firelauncher database details <br/>
 */
public class DatabaseStatusReportJobService extends JobService {
    private static final String TAG = FireLog.getTag(DatabaseStatusReportJobService.class);

    /**
     * matches arn:aws:remote-config:us-west-2:[aws account]:appConfig:<application-id>_ConfigurationCache.db
     */
    private static final Pattern ARN_PATTERN = Pattern
            .compile("arn:aws:remote-config:([a-zA-Z]+-)+\\d+:\\d+:appConfig:(.+)_ConfigurationCache.db");

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Offload the job to a different thread.
        new PrioritizedThread(new Runnable() {
            @Override
            public void run() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "job starts");
                }
                final File folder = getDbFolder();
                final MetricReporter metricReporter = MetricReporterProvider.getMetricReporter(getApplicationContext());
                reportDatabaseStatus(folder, metricReporter);
                // false means the run is not retried as a failure; the periodic schedule itself
                // continues.
                jobFinished(params, false);
            }
        }, Process.THREAD_PRIORITY_BACKGROUND).start();
        // Returning true tells the scheduler the work is still running; it stays active until the
        // thread calls jobFinished.
        return true;
    }

    /**
     * get the database files folder
     */
    private File getDbFolder() {
        // Only the parent directory of this path is used, so any database name inside the app's
        // database folder would give the same result.
        final File databaseFile = getDatabasePath("CardDeviceAgentDB");
        return databaseFile == null ? null : databaseFile.getParentFile();
    }

    /**
     * collect database status and report
     */
    void reportDatabaseStatus(final File dbFolder, final MetricReporter minervaMetricReporter) {
        // Each of these checks returns early, so a bad folder produces no metrics at all, not even
        // the folder total.
        if (dbFolder == null) {
            RuntimeUtils.warnOrDie(TAG, "Not able to find database folder!");
            return;
        }

        if (!dbFolder.exists()) {
            RuntimeUtils.warnOrDie(TAG, String.format("database folder %s does not exist!", dbFolder));
            return;
        }

        if (!dbFolder.isDirectory()) {
            RuntimeUtils.warnOrDie(TAG, String.format("%s is not a folder!", dbFolder));
            return;
        }

        // listFiles returns null on an I/O error rather than an empty array.
        final File[] files = dbFolder.listFiles();

        if (files == null) {
            RuntimeUtils.warnOrDie(TAG, String.format("Unable to list files in %s", dbFolder));
            return;
        }
        final Map<String, Long> dbNameToSize = new HashMap<>(files.length);
        for (File file : files) {
            // Subdirectories are skipped and are left out of every total.
            if (!file.isFile()) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, file.toString() + " is not a normal file!");
                }
                continue;
            }
            final long size = file.length();
            final String fileName = file.getName();
            final String suffix = getSuffix(fileName);
            // For "launcher.db-wal" the suffix is "-wal" and the base name is "launcher.db". That
            // size is then added into the launcher.db total.
            final String fileNameActualName = fileName.substring(0, fileName.length() - suffix.length());
            final String dbName = getDbName(fileNameActualName);
            // A null name comes only from a malformed remote-config file name. Such a file is left
            // out of all three metrics.
            if (dbName == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, String.format("Invalid file name: %s", fileName));
                }
                continue;
            }

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("%s has size %s. It belongs to %s.", fileName, size, dbName));
            }

            reportDbFileSize(minervaMetricReporter, dbName, fileNameActualName, suffix, size);

            // The containsKey check avoids unboxing a null for the first file of each database.
            final long existingSize = dbNameToSize.containsKey(dbName) ? dbNameToSize.get(dbName) : 0L;
            dbNameToSize.put(dbName, existingSize + size);
        }

        long dbTotalSize = 0L;
        // The total sums only the grouped sizes, so it covers regular files with valid names
        // rather than everything on disk in the folder.
        for (final Map.Entry<String, Long> entry : dbNameToSize.entrySet()) {
            final String dbName = entry.getKey();
            final long size = entry.getValue();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("DB size for %s is %s", dbName, size));
            }
            dbTotalSize += size;
            reportDbSize(minervaMetricReporter, dbName, size);
        }
        reportDbFolderSize(minervaMetricReporter, dbTotalSize);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "DB total size: " + dbTotalSize);
        }
    }

    /**
     * convert remote config db file name to familiar id. e.g <br/>
     * arn:aws:remote-config:us-west-2:[aws account]:appConfig:com.amazon.cream.idlewakedock.R&D_ConfigurationCache.db
     * -> arn:aws:remote-config:com.amazon.cream.idlewakedock.R&D
     */
    private String getTruncatedDbNameIfNecessary(final String dbId, final String actualFileNameWithoutSuffix, final String suffix) {
        // Only the grouped remote-config name is shortened. For
        // "arn:aws:remote-config:us-west-2:123:appConfig:myapp_ConfigurationCache.db" with suffix
        // "-wal", the result is "arn:aws:remote-config:myapp-wal". Every other file keeps its full
        // name plus suffix.
        if ("arn:aws:remote-config".equals(dbId)) {
            final Matcher matcher = ARN_PATTERN.matcher(actualFileNameWithoutSuffix);
            if (matcher.matches()) {
                return String.format("%s:%s%s", "arn:aws:remote-config", matcher.group(matcher.groupCount()), suffix);
            } else {
                RuntimeUtils.warnOrDie(TAG, String.format("%s is not a standard name for %s", actualFileNameWithoutSuffix, "arn:aws:remote-config"));
            }
        }
        return String.format("%s%s", actualFileNameWithoutSuffix, suffix);
    }

    private void reportDbFileSize(final MetricReporter minervaMetricReporter, final String dbName, final String actualFileNameWithoutSuffix, final String suffix, final long size) {
        final StatusMetric statusMetric = new StatusMetric(MetricsComponent.APPLICATION.toString(),
                "DB_FILE_SIZE", size);
        // The item label is the per-file name, so companion files of one database appear as
        // separate entries.
        statusMetric.addItem(getTruncatedDbNameIfNecessary(dbName, actualFileNameWithoutSuffix, suffix));

        // A rejected metric goes to warnOrDie instead of propagating out of the file loop.
        try {
            minervaMetricReporter.record(statusMetric);
        } catch (final MetricsValidationException ex) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
        }
    }

    private void reportDbSize(final MetricReporter minervaMetricReporter, final String dbName, final long size) {
        final StatusMetric statusMetric = new StatusMetric(MetricsComponent.APPLICATION.toString(),
                "DB_SIZE", size);
        statusMetric.addItem(dbName);

        try {
            minervaMetricReporter.record(statusMetric);
        } catch (final MetricsValidationException ex) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
        }
    }

    private void reportDbFolderSize(final MetricReporter minervaMetricReporter, final long size) {
        // Only a value is recorded here, with no item, since it describes the whole folder.
        final StatusMetric statusMetric = new StatusMetric(MetricsComponent.APPLICATION.toString(),
                "DB_FOLDER_SIZE", size);

        try {
            minervaMetricReporter.record(statusMetric);
        } catch (final MetricsValidationException ex) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
        }
    }

    /**
     * get database extra file suffix
     */
    static String getSuffix(final String fileName) {
        // Only these three companion suffixes are recognised; any other name, such as "x.db", gets
        // an empty suffix and is treated as a main file.
        if (fileName.endsWith("-shm")) {
            return "-shm";
        } else if (fileName.endsWith("-wal")) {
            return "-wal";
        } else if (fileName.endsWith("-journal")) {
            return "-journal";
        }
        return "";
    }

    /**
     * get database name from actual file name
     * @param actualFileNameWithoutSuffix file name without suffix
     * @return database name
     */
    static String getDbName(final String actualFileNameWithoutSuffix) {
        // Every well-formed remote-config file, whatever its application id, maps to this one key.
        // Their sizes therefore add up into a single DB_SIZE entry, while DB_FILE_SIZE still shows
        // each one separately.
        if (actualFileNameWithoutSuffix.startsWith("arn:aws:remote-config")) {
            if (!ARN_PATTERN.matcher(actualFileNameWithoutSuffix).matches()) {
                RuntimeUtils.warnOrDie(TAG, String.format("%s is not a standard name for %s", actualFileNameWithoutSuffix, "arn:aws:remote-config"));
                return null;
            }
            return "arn:aws:remote-config";
        }
        return actualFileNameWithoutSuffix;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        // No reschedule.
        return false;
    }
}
