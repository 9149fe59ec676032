package com.amazon.firecard.deviceclient.csf;

import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.deviceclient.utils.ListUtils;
import com.amazon.firecard.utility.FireLog;
import com.amazon.sync.api.AttributeStore;
import com.amazon.sync.api.SyncAttributeStore;
import com.amazon.sync.api.SyncContext;
import com.amazon.sync.api.SyncEvent;
import com.amazon.sync.api.SyncProvider;
import com.amazon.sync.api.SyncRequestInfo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Periodic sync check that asks for a heartbeat sync when none has happened within
 * heartbeatInterval, either for the whole client or only for the targets that have fallen behind.
 */
public final class HeartbeatSyncProvider implements SyncProvider {
    private static final String TAG = FireLog.getTag(HeartbeatSyncProvider.class);
    /**
     * Two days in nanoseconds (172,800,000,000,000). Intervals in this class are nanoseconds;
     * logDuration converts them only for logging.
     */
    private static final long DEFAULT_HEARTBEAT_INTERVAL = TimeUnit.DAYS.toNanos(2);
    private final long heartbeatInterval;
    private final SyncRequestFactory syncRequestFactory;
    private final TargetHeartbeatSyncContract.Factory syncContractFactory;

    public HeartbeatSyncProvider() {
        this(DEFAULT_HEARTBEAT_INTERVAL, new CsfSyncRequestFactory(), CsfHeartbeatSyncContract.Factory.get());
    }

    /**
     * heartbeatInterval must be in nanoseconds, because it is compared directly with the
     * contract's time since the last heartbeat and passed on as the per-target interval.
     */
    HeartbeatSyncProvider(final long heartbeatInterval, final SyncRequestFactory syncRequestFactory,
                          final TargetHeartbeatSyncContract.Factory syncContractFactory) {
        this.heartbeatInterval = heartbeatInterval;
        this.syncRequestFactory = syncRequestFactory;
        this.syncContractFactory = syncContractFactory;
    }

    /**
     * Determines if a sync is necessary, returning the request if so. A full heartbeat sync is checked first;
     * if none is needed, a sync for only the targets that require one is checked.
     *
     * @param syncContext includes at least a periodic {@link SyncEvent}
     * @param syncAttributeStore used for reading and storing any sync related attributes
     * @return The sync request info for all targets, for the targets that require a sync, or null if none need it.
     */
    @Override
    public SyncRequestInfo checkSyncNeeded(final SyncContext syncContext, final SyncAttributeStore syncAttributeStore) {
        // The full heartbeat sync takes priority. Targets are only checked when it is not due, so
        // a single check never returns both requests.
        SyncRequestInfo syncRequestInfo = checkSyncNeededInternal(syncContext, syncAttributeStore);
        if (syncRequestInfo != null) {
            return syncRequestInfo;
        } else {
            return checkIfTargetSyncNeeded(syncContext, syncAttributeStore);
        }
    }

    /**
     * Determines if a sync is needed by checking whether a heartbeat has occurred within the heartbeat interval.
     *
     * @param syncContext includes at least a periodic {@link SyncEvent}
     * @param syncAttributeStore The store that holds the last heartbeat event.
     * @return SyncRequestInfo, or null if none necessary.
     */
    SyncRequestInfo checkSyncNeededInternal(final SyncContext syncContext, final AttributeStore syncAttributeStore) {
        SyncEvent syncEvent = syncContext.getSyncEvent();
        // This should never happen, but just to be safe
        if (!syncEvent.isPeriodic()) {
            throw new IllegalArgumentException("Unexpected non-periodic sync: " + syncEvent);
        }

        // A new contract is built over the given store on every call, so each check reads the
        // currently stored times.
        TargetHeartbeatSyncContract heartbeatSyncContract = syncContractFactory.create(syncAttributeStore);

        final long timeSinceLastHeartbeat = heartbeatSyncContract.getTimeSinceLastHeartbeat();
        logDuration(heartbeatInterval, "Checking for heartbeat in last ");
        logDuration(timeSinceLastHeartbeat, "Last heartbeat was ", " ago");
        // An elapsed time exactly equal to the interval still counts as recent. Only a strictly
        // longer gap requests a sync.
        if (timeSinceLastHeartbeat <= heartbeatInterval) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Got heartbeat since last sync, no further sync necessary");
            }
            return null;
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Requesting heartbeat sync");
            }
            SyncRequestInfo syncRequestInfo = syncRequestFactory.createSyncRequest();
            Bundle extraBundle = syncRequestInfo.getExtraBundle();
            // The "__action" extra tells the handler which kind of heartbeat sync this is. The
            // per-target request below uses the same key.
            extraBundle.putString("__action", TargetHeartbeatSyncContract.HEARTBEAT_SYNC_ACTION);
            return syncRequestInfo;
        }
    }

    /**
     * Determines if a target specific sync is needed by looking at the last heartbeat time for each target.
     * Returns a request with the serialized targets as the payload, or null if no syncs are necessary.
     */
    SyncRequestInfo checkIfTargetSyncNeeded(final SyncContext syncContext, final AttributeStore syncAttributeStore) {
        SyncEvent syncEvent = syncContext.getSyncEvent();
        // This should never happen, but just to be safe
        if (!syncEvent.isPeriodic()) {
            throw new IllegalArgumentException("Unexpected non-periodic sync: " + syncEvent);
        }

        TargetHeartbeatSyncContract heartbeatSyncContract = syncContractFactory.create(syncAttributeStore);
        logDuration(heartbeatInterval, "Checking for heartbeat in last ");
        // Targets whose latest heartbeat is older than the interval. An empty list means no
        // request is made.
        final ArrayList<String> targetsRequiringSync = heartbeatSyncContract.getTargetsRequiringSync(heartbeatInterval);

        if (targetsRequiringSync.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "All targets got heartbeat since last sync, no sync necessary");
            }
            return null;
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Requesting heartbeat sync for targets: %s", targetsRequiringSync));
            }
            SyncRequestInfo syncRequestInfo = syncRequestFactory.createSyncRequest();
            syncRequestInfo.getExtraBundle().putString("__action", TargetHeartbeatSyncContract
                    .TARGET_HEARTBEAT_SYNC_ACTION);
            // The key string matches CloudProducerConstants.KEY_TARGETS; renaming one without the
            // other makes them disagree.
            syncRequestInfo.getExtraBundle().putString("TARGETS", ListUtils.serializeTargets
                    (targetsRequiringSync));
            return syncRequestInfo;
        }
    }

    private static void logDuration(final long duration, final String prefix) {
        logDuration(duration, prefix, null);
    }

    /**
     * Logs a duration in days, hours, minutes, and seconds. A larger unit is shown once it is greater than 0,
     * and every smaller unit after it is then shown as well. Units are separated by ", ".
     * If prefix or suffix aren't null, they are added at the start and end.
     * @param duration The length of time in nanoseconds the log should record.
     * @param prefix Text that comes before the duration.
     * @param suffix Text that comes after the duration.
     */
    private static void logDuration(final long duration, final String prefix, final String suffix) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            StringBuilder durationOutput = new StringBuilder();
            if (prefix != null) {
                durationOutput.append(prefix);
            }
            // Worked example: 90,061,000 ms splits into 1 day, 1 hour, 1 minute and 1 second,
            // logged as "1 days, 1 hours, 1 minutes, 1 seconds". Anything below one millisecond is
            // truncated.
            long durationMillis = TimeUnit.NANOSECONDS.toMillis(duration);
            long millisInADay = TimeUnit.DAYS.toMillis(1);
            long numberOfDays = durationMillis/millisInADay;

            long millisInAnHour = TimeUnit.HOURS.toMillis(1);
            long remainingMillis = durationMillis - millisInADay * numberOfDays;
            long numberOfHours = remainingMillis/millisInAnHour;

            long millisInAMinute = TimeUnit.MINUTES.toMillis(1);
            remainingMillis = remainingMillis - millisInAnHour * numberOfHours;
            long numberOfMinutes = remainingMillis/millisInAMinute;

            long millisInASecond = TimeUnit.SECONDS.toMillis(1);
            remainingMillis = remainingMillis - millisInAMinute * numberOfMinutes;
            long numberOfSeconds = remainingMillis/millisInASecond;
            boolean hasAddedTimeAmount = false;
            boolean timeBetweenAmounts = false;
            if (numberOfDays > 0) {
                durationOutput.append(numberOfDays);
                durationOutput.append(" days");
                hasAddedTimeAmount = true;
            }

            // Once days are shown, hours are shown even when zero. Exactly one day logs "1 days, 0
            // hours, 0 minutes, 0 seconds".
            if (numberOfHours > 0 || hasAddedTimeAmount) {
                if (numberOfDays > 0) {
                    durationOutput.append(", ");
                }
                durationOutput.append(numberOfHours);
                durationOutput.append(" hours");
                hasAddedTimeAmount = true;
            }

            if (numberOfMinutes > 0 || hasAddedTimeAmount) {
                timeBetweenAmounts = true;
                if (hasAddedTimeAmount) {
                    durationOutput.append(", ");
                }
                durationOutput.append(numberOfMinutes);
                durationOutput.append(" minutes");
            }

            // timeBetweenAmounts is set only when minutes were appended, so it decides the
            // separator. Under one second nothing is appended, leaving just prefix and suffix; 45
            // seconds logs "45 seconds".
            if (numberOfSeconds > 0 || timeBetweenAmounts) {
                if (timeBetweenAmounts) {
                    durationOutput.append(", ");
                }
                durationOutput.append(numberOfSeconds);
                durationOutput.append(" seconds");
            }
            if (suffix != null) {
                durationOutput.append(suffix);
            }
            FireLog.i(TAG, durationOutput.toString());
        }
    }
}
