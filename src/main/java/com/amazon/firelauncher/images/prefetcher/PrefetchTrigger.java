package com.amazon.firelauncher.images.prefetcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.firelauncher.images.prefetcher.PrefetchJobService.JobStopReason;
import com.amazon.firelauncher.images.prefetcher.PrefetchJobService.PrefetchJobManager;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.utils.SimpleActivityLifecycleCallbacks;
import com.amazon.firelauncher.utils.Utils;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for triggering the actual prefetch job. It takes into account:
 * 1. CDA change, whether keep track of the changed URI or just root.
 * 2. Whether previous prefetch call is complete. Will reschedule job at the end of the call.
 * 3. Delay from app Start, e.g., from cold start or from onStart().
 * 4. Delay from Stop().
 * 5. Min trigger interval between the last prefetch end time.
 */
public class PrefetchTrigger {
    private static final String TAG = FireLog.getTag(PrefetchTrigger.class);
    private static final String SHARED_PREF_KEY_HAS_CDA_CHANGES = "has_pending_cda_changes";
    private static final String SHARED_PREF_KEY_LAST_PREFETCH_END_TIME = "last_fetch_end_time";
    private static final int MAX_CHANGED_URI_TO_KEEP = 100;

    /**
     * This is the default root URI. The observer is registered on it with descendants included, so
     * a change to any child URI is reported.
     */
    static final Uri CDA_URI = new Uri.Builder().scheme("content")
            .authority("com.amazon.firecard.deviceagent.provider")
            .build();

    /**
     * Default delay after the app is fully backgrounded before containers are allowed to perform
     * prefetch operations.
     */
    private static final long PREFETCH_DELAY_AFTER_BACKGROUNDED_MS = TimeUnit.SECONDS.toMillis(30);

    /**
     * Default delay after the app is fully foregrounded before containers are allowed to perform
     * prefetch operations.
     */
    private static final long PREFETCH_DELAY_AFTER_FOREGROUNDED_MS = TimeUnit.SECONDS.toMillis(30);

    /**
     * Minimum interval between triggering Prefetch jobs after a job completes
     */
    private static final long MIN_PREFETCH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30);

    private static PrefetchTrigger instance = null;
    /**
     * This is static and replaced by enablePrefetchAndSetTrigger. Every "contains root" check
     * compares against the current value.
     */
    private static Uri rootCdaUri = CDA_URI;

    // Unless disablePrefetch is called via test, prefetch is enabled by default.
    private static boolean testPrefetchEnabled = true;

    /**
     * These are static but written by every constructor, so the most recently constructed
     * instance's values apply to all.
     */
    private static long minPrefetchInterval;
    private static long delayAfterForegrounded;
    private static long delayAfterBackgrounded;

    protected ContentObserver cdaObserver;
    private volatile HandlerThread handlerThread;
    protected SimpleActivityLifecycleCallbacks activityLifecycleCallbacks;
    /**
     * -1 means the value has not been loaded yet. schedulePrefetchIfNeeded reads it lazily from
     * shared preferences.
     */
    protected long lastPrefetchEndTime = -1;

    private final Application launcherApp;
    private PrefetchJobService.PrefetchJobManager prefetchJobManager;
    private SharedPreferences sharedPreferences;
    private ExecutorService backgroundExecutor;
    private boolean isPrefetching;
    private volatile long totalMinimumDelay;
    private volatile long minimumDelayStartTime;
    private boolean shouldSavePrefOnCdaChange = true;
    private Object cdaChangeLock = new Object();
    private final Set<Uri> changedUrisBeforePrefetch = new HashSet<>();
    private final Set<Uri> changedUrisDuringPrefetch = new HashSet<>();

    /**
     * Only the instance created here gets init(). Later calls return it unchanged.
     */
    public static synchronized PrefetchTrigger getInstance(final Application app) {
        if (instance == null) {
            instance = new PrefetchTrigger(
                    app,
                    PrefetchJobManager.getInstance(),
                    LauncherPreferenceManager.getNonRestorableSharedPreferences(app.getBaseContext()),
                    BackgroundExecutor.getInstance()
            );
            instance.init();
        }
        return instance;
    }

    PrefetchTrigger(final Application app, final PrefetchJobManager prefetchJobManager,
            final SharedPreferences sharedPreferences, final ExecutorService backgroundExecutor) {
        this(app, prefetchJobManager, sharedPreferences, backgroundExecutor,
                PREFETCH_DELAY_AFTER_BACKGROUNDED_MS, PREFETCH_DELAY_AFTER_FOREGROUNDED_MS,
                MIN_PREFETCH_INTERVAL_MS);
    }

    PrefetchTrigger(final Application app, final PrefetchJobManager prefetchJobManager,
            final SharedPreferences sharedPreferences, final ExecutorService backgroundExecutor,
            final long delayAfterBackGrounded, final long delayAfterForegrounded,
            final long minPrefetchInterval) {
        if (!(app instanceof LauncherApp)) {
            throw new IllegalStateException("App is not a LauncherApp");
        }
        this.launcherApp = app;
        this.prefetchJobManager = prefetchJobManager;
        this.sharedPreferences = sharedPreferences;
        this.backgroundExecutor = backgroundExecutor;
        PrefetchTrigger.delayAfterBackgrounded = delayAfterBackGrounded;
        PrefetchTrigger.delayAfterForegrounded = delayAfterForegrounded;
        PrefetchTrigger.minPrefetchInterval = minPrefetchInterval;
    }

    void init() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Initializing prefetcher");
        }
        if (!testPrefetchEnabled) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Ignoring for tests");
            }
            return;
        }
        final Context appContext = launcherApp.getApplicationContext();
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // If we have pending changes, trigger prefetch job just in case it hasn't been
                // triggered yet.
                if (sharedPreferences.getBoolean(SHARED_PREF_KEY_HAS_CDA_CHANGES, true)) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Add CDA root uri for any pending cda changes");
                    }
                    storeChangedCdaUriBeforePrefetch(Collections.singleton(rootCdaUri));
                    schedulePrefetchIfNeeded(appContext, false);
                }
                // Observer callbacks run on this background thread rather than the main thread.
                handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                cdaObserver = new PrefetcherCdaObserver(appContext, handler);
                appContext.getContentResolver().registerContentObserver(rootCdaUri, true, cdaObserver);
            }
        });

        this.activityLifecycleCallbacks = new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(final Activity activity) {
                if (!(activity instanceof Launcher)) {
                    return;
                }
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Launcher start, cancel any pending job and reschedule if needed with at least " +
                            delayAfterForegrounded + " ms delay");
                }
                // The delay is recorded on the calling thread before posting, so any reschedule
                // computes its delay from this start time.
                setMinimumDelay(delayAfterForegrounded);
                backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Scheduling is retried only if a pending job was actually canceled.
                        // Otherwise there is nothing to replace.
                        if (prefetchJobManager.cancelPendingJobs(appContext, JobStopReason.LAUNCHER_START)) {
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, "Try to reschedule prefetch since an existing job is canceled due to onStart");
                            }
                            schedulePrefetchIfNeeded(appContext, false);
                        }
                    }
                });
            }

            @Override
            public void onActivityStopped(final Activity activity) {
                if (!(activity instanceof Launcher)) {
                    return;
                }
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Launcher stop, cancel any pending job and reschedule if needed with at least " +
                            delayAfterBackgrounded + " ms delay");
                }
                setMinimumDelay(delayAfterBackgrounded);
                backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // On stop, scheduling also happens when changes are stored but no job was
                        // pending.
                        if (prefetchJobManager.cancelPendingJobs(appContext, JobStopReason.LAUNCHER_STOP)
                                // even if no job was canceled, reschedule when CDA changes are pending
                                || needsPrefetch()) {
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, "Try to reschedule prefetch in onStop since an CDA changed");
                            }
                            schedulePrefetchIfNeeded(appContext, false);
                        }
                    }
                });
            }
        };
        launcherApp.registerActivityLifecycleCallbacks(this.activityLifecycleCallbacks);
    }

    /**
     * Set minimum delay for the time it takes to run the next prefetch job.
     *
     * @param  delay  The minimum delay in milliseconds of a new prefetch job w.r.t the current
     *                 timestamp {@link System#currentTimeMillis()}
     */

    private void setMinimumDelay(final long delay) {
        this.totalMinimumDelay = delay;
        this.minimumDelayStartTime = getCurrentTime();
    }

    long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private long getMinimumDelay() {
        // This is the part of the minimum delay still remaining, never below 0. For example, 30000
        // ms set at time 1000 gives 20000 at 11000 and 0 from 31000 on.
        return Math.max(0, totalMinimumDelay - (getCurrentTime() - minimumDelayStartTime));
    }

    /**
     * If we have changes detected from CDA while prefetcher not running (i.e., current not during
     * a prefetching), just store URI to trigger a DB query during next prefetch job.
     * Otherwise, store the changed URI to a list and perform storing to sharedPref after the job
     * finished.
     */
    private void storeChangedCdaUri(final Uri uri) {
        // This lock guards both URI sets, isPrefetching and shouldSavePrefOnCdaChange.
        synchronized (cdaChangeLock) {
            // Save pending change flag to shared pref.
            // At this point we don't care what the change is, just that there is change
            if (shouldSavePrefOnCdaChange) {
                Utils.commitPreferenceEdit(sharedPreferences.edit().putBoolean(SHARED_PREF_KEY_HAS_CDA_CHANGES, true));
                shouldSavePrefOnCdaChange = false;
            }

            if (isPrefetching) {
                // if we are already trying to clear everything then don't bother storing individual entries
                if (!changedUrisDuringPrefetch.contains(rootCdaUri)) {
                    changedUrisDuringPrefetch.add(uri);
                }
            } else {
                if (!changedUrisBeforePrefetch.contains(rootCdaUri)) {
                    storeChangedCdaUriBeforePrefetch(Collections.singleton(uri));
                }
            }
        }
    }

    public synchronized void schedulePrefetchIfNeeded(final Context context, final boolean rescheduleAtJobEnd) {
        // A reschedule at job end always schedules. Other callers back off while a job is pending.
        if (!rescheduleAtJobEnd && prefetchJobManager.checkPendingJobs(context)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Not schedule prefetch due to pending job");
            }
            return;
        }
        // A missing preference gives 0, which makes the interval term strongly negative, so only
        // the minimum delay applies.
        if (this.lastPrefetchEndTime == -1) {
            this.lastPrefetchEndTime = sharedPreferences.getLong(
                    SHARED_PREF_KEY_LAST_PREFETCH_END_TIME, 0);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("lastPrefetchEndTime is unset, set to %s based on shared pref ", new Date(lastPrefetchEndTime)));
            }
        }
        // Delay until both the minimum interval since the last prefetch and the minimum delay have elapsed.
        long currentTime = getCurrentTime();
        // For example, an interval of 30000, a last end of 100000, a current time of 110000 and
        // 5000 ms of minimum delay left give max(20000, 5000) = 20000. The result is never
        // negative.
        long delay = Math.max(minPrefetchInterval - (currentTime - lastPrefetchEndTime), getMinimumDelay());
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG,
                    String.format("Schedule prefetch. lastPrefetchStartTime: %s, currentTime: %s, delay: %d, rescheduleAtJobEnd: %b",
                    new Date(lastPrefetchEndTime), new Date(currentTime), delay, rescheduleAtJobEnd));
        }
        prefetchJobManager.schedule(context, delay);
    }

    public boolean needsPrefetch() {
        synchronized (cdaChangeLock) {
            return !changedUrisBeforePrefetch.isEmpty() || !changedUrisDuringPrefetch.isEmpty();
        }
    }

    /**
     * Called by containers just after a prefetching job starts.
     * @return a list of changed CDA URI before the prefetch job starts
     */
    public Set<Uri> getCdaChangesOnPrefetchStart() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "getCdaChangesOnPrefetchStart");
        }
        synchronized (cdaChangeLock) {
           // From here on, new changes go to the during-prefetch set, not the set handed to the
           // job.
           isPrefetching = true;
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "return stored " + changedUrisBeforePrefetch.size() + " URIs");
           }
           // clear URI changed during Prefetch
           changedUrisDuringPrefetch.clear();
           // This returns the internal set itself. A completed job's onPrefetchEnd clears it.
           return changedUrisBeforePrefetch;
        }
    }

    /**
     * Called by containers at the end of prefetch job.
     * Note that it's possible CDA changed during prefetching. In this scenario, we will NOT
     * clear the shared pref key for pending CDA changes and let the next schedulePrefetchIfNeeded()
     * call re-trigger the prefetch job.
     * @param  endTime  The system time in milliseconds at the time the prefetch job completes.
     * @param isPrefetchCompleted true = the job ran to completion; false = the job was stopped prior to completion
     */
    public Set<Uri> onPrefetchEnd(final long endTime, final boolean isPrefetchCompleted) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onPrefetchEnd, prefetch is completed? " + isPrefetchCompleted);
        }

        final Set<Uri> updatedUris = new HashSet<>();
        synchronized (cdaChangeLock) {
            isPrefetching = false;
            // Only a completed job drops the URIs it was given. A stopped job leaves them queued
            // for the next run.
            if (isPrefetchCompleted) {
                changedUrisBeforePrefetch.clear();
            }

            // if we aren't already trying to clear everything,
            // add in the changes detected during last prefetch first
            if (!changedUrisBeforePrefetch.contains(rootCdaUri)) {
                // Changes seen during the job become the next job's input. This may collapse the
                // set to the root if the cap is reached.
                storeChangedCdaUriBeforePrefetch(changedUrisDuringPrefetch);
            }
            changedUrisDuringPrefetch.clear();

            // Callers get a copy, so later changes to the internal set do not affect it.
            updatedUris.addAll(changedUrisBeforePrefetch);
            // The pending flag stays true while anything is queued, so init after a restart
            // schedules again.
            if (updatedUris.isEmpty()) {
                // clear pref key when there is no pending change.
                Utils.commitPreferenceEdit(sharedPreferences.edit().putBoolean(SHARED_PREF_KEY_HAS_CDA_CHANGES, false));
                shouldSavePrefOnCdaChange = true;
            }
        }
        // The end time is recorded and persisted for both completed and stopped jobs, so the
        // minimum interval survives a restart.
        updateLastPrefetchEndTime(endTime);
        return updatedUris;
    }

    private void storeChangedCdaUriBeforePrefetch(final Set<Uri> uris) {
        synchronized (cdaChangeLock) {
            for (Uri uri : uris) {
                changedUrisBeforePrefetch.add(uri);
                // cap the number of changed uris we allow collecting; if we have too many, just empty the whole
                // cache and perform the prefetch without regard to what we had before
                if (changedUrisBeforePrefetch.size() >= MAX_CHANGED_URI_TO_KEEP) {
                    resetStoredChangedUris();
                    return;
                }
            }
        }
    }

    /**
    * If there are more changed uris than we can handle in a single prefetch, just clear the existing list and
    * cause all images to be prefetched
    */
    public void resetStoredChangedUris() {
        synchronized (cdaChangeLock) {
            changedUrisBeforePrefetch.clear();
            // The root acts as a "prefetch everything" marker. Other methods stop adding entries
            // when they see it.
            changedUrisBeforePrefetch.add(rootCdaUri);
        }
    }

    private synchronized void updateLastPrefetchEndTime(final long time) {
        lastPrefetchEndTime = time;
        Utils.commitPreferenceEdit(sharedPreferences.edit().putLong(SHARED_PREF_KEY_LAST_PREFETCH_END_TIME, lastPrefetchEndTime));
    }

    /**
     * Disable prefetcher for tests
     */
    public static void disablePrefetch() {
        // init checks this flag, so no observer or callbacks are registered while it is false.
        testPrefetchEnabled = false;  // can only be set to true from enablePrefetchAndSetTrigger(),  or from start-up
        PrefetchTrigger.tearDown();
    }

    /**
     * Re-enable prefetcher to catch any new CDA updates caused by tests
     */
    public static void enablePrefetchAndSetTrigger(final Application app, final Uri cdaRootUri,
            final long delayAfterBackGrounded, final long delayAfterForegrounded,
            final long minPrefetchInterval) {
        testPrefetchEnabled = true;
        rootCdaUri = cdaRootUri;
        // The old instance is unregistered before the new one replaces it. Its constructor
        // overwrites the static delays and interval.
        PrefetchTrigger.tearDown();
        instance = new PrefetchTrigger(
                app,
                PrefetchJobManager.getInstance(),
                LauncherPreferenceManager.getNonRestorableSharedPreferences(app.getBaseContext()),
                BackgroundExecutor.getInstance(),
                delayAfterBackGrounded,
                delayAfterForegrounded,
                minPrefetchInterval
        );
        // getInstance returns the instance just assigned without calling init, so init runs
        // exactly once here.
        getInstance(app).init();
    }

    /**
     * This unregisters the observer and lifecycle callbacks so the old instance stops reacting.
     * The next getInstance builds and initializes a fresh one.
     */
    public static void tearDown() {
        if (instance == null) {
            return;
        }
        if (instance.cdaObserver != null) {
            instance.launcherApp.getContentResolver().unregisterContentObserver(instance.cdaObserver);
        }
        if (instance.handlerThread != null) {
            instance.handlerThread.quit();
        }
        if (instance.activityLifecycleCallbacks != null) {
            instance.launcherApp.unregisterActivityLifecycleCallbacks(instance.activityLifecycleCallbacks);
        }
        instance = null;
    }

    private final class PrefetcherCdaObserver extends ContentObserver {
        final Context appContext;

        PrefetcherCdaObserver(final Context context, final Handler handler) {
            super(handler);
            this.appContext = context.getApplicationContext();
        }

        @Override
        public void onChange(final boolean selfChange, final Uri uri) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "PrefetcherCdaObserver onChange, uri = " + uri);
            }

            // Verify URI before handling.
            if (!UriHelper.validateCdaUri(appContext, uri, "selfChange: " + selfChange)) {
                return;
            }

            if (!BuildTypeBasedDebugSettings.getInstance().shouldPrefetchImages()) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Prefetching disabled in DebugSettings.");
                }
                return;
            }

            // The URI is stored before scheduling so the job and needsPrefetch can see it.
            storeChangedCdaUri(uri);
            schedulePrefetchIfNeeded(appContext, false);
        }
    }
}
