package com.amazon.firelauncher.reccardproducer.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.JobSchedulerUtil;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.WeblabClient;
import com.amazon.firelauncher.reccardproducer.cards.RecommendationsController;

/**
 * Base JobService that supports cancelling unsupported jobs, providing error handling, and managing when
 * {@link JobService#jobFinished(JobParameters, boolean)} gets called. JobServices that extend this class must call
 * {@link #runJobFinished(ActiveJob, boolean)} for each ActiveJob passed to
 * {@link #onStartSupportedJob(ActiveJob, JobId)}, either directly or from background work done for the job.
 */
public abstract class BaseJobService extends JobService {
    /**
     * getClass() resolves to the subclass, so log lines carry the concrete service's tag.
     */
    private final String tag = FireLog.getTag(getClass());

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The JobScheduler service calls this method on the application's UI thread. The job is handled on a
     * background thread, so this always reports that work is still in progress.
     *
     * @param jobParameters The parameters designating the job to execute.
     * @return true, since the job is processed in a thread separate from the application's main thread.
     */
    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        return onStartJobInternal(new ActiveJob(this, jobParameters));
    }

    /**
     * Always returns true, even for an unsupported job. That job is ended by the cancel call, not
     * by jobFinished.
     */
    protected final boolean onStartJobInternal(final ActiveJob activeJob) {
        if (!cancelUnsupportedJob(activeJob.getJobId())) {
            // AsyncTask.execute runs on the shared serial executor. Jobs here run one at a time,
            // and a long job delays the others.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Pruning runs before every supported job, ahead of the subclass's work.
                        getRecommendationsController().pruneRecommendationsIfNeeded();
                        onStartSupportedJob(activeJob, JobIds.getInstance().getJobId(activeJob.getJobId()));
                    } catch (Exception e) {
                        String error = String.format("Unable to start job with id %d", activeJob.getJobId());
                        // Debuggable builds rethrow on the background thread so the failure
                        // crashes visibly. Other builds log and finish the job without
                        // rescheduling.
                        if (RuntimeUtils.isDebuggable()) {
                            throw new RuntimeException(error, e);
                        } else {
                            Log.wtf(tag, error, e);
                            // jobFinished must still be called here, or the system keeps the job
                            // running until its execution limit.
                            runJobFinished(activeJob, false);
                        }
                    }
                }
            });
        }

        return true;
    }

    /**
     * @param jobId the id of the job to check
     * @return true if the job was cancelled, otherwise false
     */
    private boolean cancelUnsupportedJob(final int jobId) {
        // The cancel happens off the calling thread. The caller learns only that the job was
        // judged unsupported.
        if (!JobIds.getInstance().isJobSupported(jobId)) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (FireLog.isLoggable(tag, Log.INFO)) {
                        FireLog.i(tag, String.format("Job id %d is not supported, canceling job", jobId));
                    }
                    JobSchedulerUtil.getJobScheduler(getApplicationContext()).cancel(jobId);
                }
            });

            return true;
        }

        return false;
    }

    RecommendationsController getRecommendationsController() {
        // Reuses an existing controller. Otherwise one is created from the application, which must
        // implement WeblabClient or the cast throws ClassCastException.
        if (RecommendationsController.getInstance() != null) {
            return RecommendationsController.getInstance();
        }

        return RecommendationsController.getInstance(getApplicationContext(), ((WeblabClient) getApplication()).getWeblabController());
    }

    /**
     * Subclasses can call this method when they are finished with an active job.
     *
     * @param activeJob the job that is was started by a call to {@link #onStartJobInternal(ActiveJob)}
     * @param needsReschedule passed to {@link JobService#jobFinished(JobParameters, boolean)} as the reschedule flag
     */
    public void runJobFinished(ActiveJob activeJob, boolean needsReschedule) {
        // Uses the ActiveJob's JobParameters, which are null for test jobs and for ActiveJobs read
        // from a parcel without them.
        jobFinished(activeJob.jobParameters, needsReschedule);
    }

    /**
     * Notifies subclasses that a job was started and provides a convenience class for calling jobFinished when
     * processing for the job is finished.
     *
     * @param activeJob An ActiveJob that the subclass can use to call #runJobFinished once processing is done
     * @param jobId The JobId associated with the id of the started job
     */
    protected abstract void onStartSupportedJob(ActiveJob activeJob, JobId jobId);

    /**
     * Parcelable interface to call JobService#jobFinished across processes.
     */
    public static class ActiveJob extends ResultReceiver {
        /**
         * Parcelable requires a public static CREATOR. It delegates to the Parcel constructor,
         * which reads the writeToParcel format.
         */
        public static final Parcelable.Creator<ActiveJob> CREATOR = new Parcelable.Creator<ActiveJob>() {
            @Override
            public ActiveJob createFromParcel(Parcel in) {
                return new ActiveJob(in);
            }

            @Override
            public ActiveJob[] newArray(int size) {
                return new ActiveJob[size];
            }
        };

        // Null for ActiveJobs read from a parcel
        private final BaseJobService service;
        // Null for test jobs and for ActiveJobs parceled without JobParameters
        private final JobParameters jobParameters;
        // Taken from the JobParameters when present, otherwise passed in or read from the parcel
        private final int jobId;
        // Taken from the JobParameters when present, otherwise passed in or read from the parcel
        private final PersistableBundle extras;
        // Passes results back to the ActiveJob this one was parceled from; null for one the service created
        private final ResultReceiver origin;

        ActiveJob(BaseJobService service, JobParameters jobParameters) {
            // jobParameters must be non-null here, because its id and extras are read directly.
            this(service, jobParameters, jobParameters.getJobId(), jobParameters.getExtras());
        }

        @SuppressWarnings(value = { "PMD.UnnecessaryConstructor" })
        private ActiveJob(Parcel in) {
            // With a null handler, ResultReceiver delivers onReceiveResult on the sending thread.
            // That method passes the result on to origin, which finishes the job in the service
            // that created the ActiveJob.
            super(null);

            this.service = null;
            // Reads the receiver binder written first by writeToParcel
            this.origin = ResultReceiver.CREATOR.createFromParcel(in);
            // Reads the flag written next by writeToParcel: 1 means JobParameters follow, 0 means
            // a job id and extras follow.
            boolean parceledJobParameters = in.readInt() != 0;
            if (parceledJobParameters) {
                this.jobParameters = JobParameters.CREATOR.createFromParcel(in);
                this.jobId = this.jobParameters.getJobId();
                this.extras = this.jobParameters.getExtras();
            } else {
                this.jobParameters = null;
                this.jobId = in.readInt();
                this.extras = in.readPersistableBundle(this.getClass().getClassLoader());
            }
        }

        private ActiveJob(BaseJobService service, JobParameters jobParameters, int jobId, PersistableBundle extras) {
            super(null);

            this.service = service;
            this.jobParameters = jobParameters;
            this.jobId = jobId;
            // Null extras become an empty bundle, so getStringExtra returns null for a missing key
            // instead of throwing.
            this.extras = extras != null ? extras : new PersistableBundle();
            this.origin = null;
        }

        public int getJobId() {
            return jobId;
        }

        public String getStringExtra(String extra) {
            return extras.getString(extra);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The layout must match the Parcel constructor: the receiver binder, a flag int, then
            // either the job id and extras, or the JobParameters.
            super.writeToParcel(dest, flags);
            if (jobParameters == null) {
                dest.writeInt(0);
                dest.writeInt(jobId);
                dest.writePersistableBundle(extras);
            } else {
                dest.writeInt(1);
                jobParameters.writeToParcel(dest, flags);
            }
        }

        @Override
        protected void onReceiveResult(final int resultCode, Bundle resultData) {
            if (origin != null) {
                origin.send(resultCode, resultData);
                return;
            }
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Only the ActiveJob created by the service itself can finish the job.
                    if (service == null) {
                        throw new IllegalStateException("Result received in a process different than"
                                + " the one that created the receiver.");
                    }

                    // A result code of 0 means reschedule. For example, send(0, null) finishes
                    // with needsReschedule true, and any other code with false.
                    service.runJobFinished(ActiveJob.this, resultCode == 0);
                }
            });
        }
    }

    protected final ActiveJob createTestJob(int testJobId) {
        // Has no JobParameters and gets an empty extras bundle. The id is taken as given, so it
        // need not exist in JobIds.
        return new ActiveJob(this, null, testJobId, null);
    }
}
