package androidx.core.app;

/**
 * Base of the app's queued-work services. Work is enqueued with a job id (see
 * {@code com.amazon.firecard.utility.job.JobSpace#enqueueJobIntentServiceWork}) and handed to
 * {@link #onHandleWork(android.content.Intent)} one intent at a time on a background thread, as
 * {@link JobIntentService} does.
 */
public abstract class InternalJobIntentService extends JobIntentService {
}
