package com.amazon.firelauncher.reccardproducer.job;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Stores jobs that need a network connection to run.
 */
interface NetworkDeferredJobStore extends Iterable<JobId> {
    /** @return True if the job store is empty */
    boolean isEmpty();

    /** @return True if the job store contains the specified id */
    boolean contains(JobId jobId);

    /** Adds a job to be run when a network connection is established */
    void add(JobId jobId);

    /** Removes all jobs from the store */
    void clear();

    /** Saves the job store */
    void save();

    final class Default implements NetworkDeferredJobStore {
        private static final String TAG = FireLog.getTag(NetworkDeferredJobStore.class);
        private final File file;
        /**
         * Held only in memory. Nothing reaches the file until save(), and other store instances
         * loaded from the same file do not see changes until then.
         */
        private final Set<JobId> jobs = new HashSet<>();

        /**
         * Default implementation of {@link NetworkDeferredJobStore}
         * @param file Location to save and load jobs
         */
        Default(final File file) {
            this.file = file;
        }

        @Override
        public boolean isEmpty() {
            return jobs.isEmpty();
        }

        @Override
        public boolean contains(final JobId jobId) {
            return jobs.contains(jobId);
        }

        @Override
        public Iterator<JobId> iterator() {
            return jobs.iterator();
        }

        @Override
        public void add(final JobId jobId) {
            jobs.add(jobId);
        }

        @Override
        public void clear() {
            jobs.clear();
        }

        /**
         * Reads a set of raw job IDs from the file passed in from the constructor and adds them to
         * the internal job set.
         * Must be called after object instantiation.
         */
        @SuppressWarnings("unchecked")
        void load() {
            // A missing file means no deferred jobs, because save() deletes the file when the
            // store is empty.
            if (!file.exists()) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "File does not exist, loading empty job set");
                }

                return;
            }

            // Any read or cast failure is logged and swallowed. The store keeps whatever jobs were
            // added before the failure, possibly none.
            try (final ObjectInputStream stream = new ObjectInputStream(new FileInputStream(file))) {
                // save() writes a HashSet of Integer ids, which this cast expects.
                final HashSet<Integer> rawJobs =
                        (HashSet<Integer>)stream.readObject();

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Loaded raw " + rawJobs);
                }

                for (final Integer rawJobId : rawJobs) {
                    // Ids no longer registered in JobIds are skipped, so they disappear from the
                    // file on the next save.
                    try {
                        jobs.add(JobIds.getInstance().getJobId(rawJobId.intValue()));
                    } catch (final Exception e) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "Attempting to load unknown job ID " + rawJobId);
                        }
                    }
                }

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Loaded " + rawJobs);
                }
            } catch (final Exception e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Could not read deferred jobs", e);
                }
            }
        }

        @Override
        public void save() {
            // An empty store is represented by having no file. delete() also returns false when no
            // file exists, which logs this error too.
            if (jobs.isEmpty()) {
                if (!file.delete()) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Could not delete deferred jobs file");
                    }
                }

                return;
            }

            // Only numeric ids are written; JobIds maps them back to JobId objects on load.
            final Set<Integer> jobIds = new HashSet<>(jobs.size());
            for (final JobId jobId : jobs) {
                jobIds.add(jobId.getId());
            }

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Writing pending jobs: " + jobIds);
            }

            // Each save overwrites the whole file with this instance's set, so of two stores saved
            // from separate loads, the last one wins.
            try (final ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(file))) {
                stream.writeObject(jobIds);
            } catch (final IOException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Cloud not save deferred jobs", e);
                }
            }
        }

        /** Provides instances of {@link Default NetworkDeferredJobStore.Default}. */
        static final class Factory implements NetworkDeferredJobStore.Factory {
            private final Context context;

            /**
             * @param context Context used for saving and loading jobs
             */
            Factory(final Context context) {
                this.context = context;
            }

            @Override
            public NetworkDeferredJobStore load() {
                // Every load() builds a fresh instance from the same file under the app's files
                // directory. Instances share no state.
                final File file = new File(context.getFilesDir(), "network_deferred_jobs");
                final NetworkDeferredJobStore.Default jobStore = new NetworkDeferredJobStore.Default(file);
                jobStore.load();

                return jobStore;
            }
        }
    }

    /** Provides instances of {@link NetworkDeferredJobStore}. */
    interface Factory {
        /**
         * @return Prepopulated instance of {@link NetworkDeferredJobStore}
         */
        NetworkDeferredJobStore load();
    }
}
