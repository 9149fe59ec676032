/*
 * Records heartbeat times in a key-value AttributeStore. It keeps one overall last-heartbeat time
 * plus a map from each target to that target's last sync time. It also reports which targets have
 * gone at least a given interval since their last sync. Each target operation reads the whole map
 * from the store, changes it and writes it back, so the store holds all of the state. The Factory
 * returns this store-backed contract when the CSF module is enabled, and a do-nothing contract
 * otherwise.
 */
package com.amazon.firecard.deviceclient.csf;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PhoenixModules;
import com.amazon.firecard.utility.clocks.Clock;
import com.amazon.firecard.utility.clocks.NanoTimeClock;
import com.amazon.sync.api.AttributeStore;
import com.amazon.sync.api.SyncAttributeStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CsfHeartbeatSyncContract implements TargetHeartbeatSyncContract {

    private static final String TAG = FireLog.getTag(CsfHeartbeatSyncContract.class);
    private final AttributeStore attrs;
    private final Clock clock;

    CsfHeartbeatSyncContract(final Clock clock, final AttributeStore attrs) {
        this.clock = clock;
        this.attrs = attrs;
    }

    @Override
    public void updateLastHeartbeatTime() {
        // Stored under "last_heartbeat_time", the same key that getTimeSinceLastHeartbeat reads.
        this.attrs.put("last_heartbeat_time", clock.currentTime());
    }

    @Override
    public long getTimeSinceLastHeartbeat() {
        // When no time is stored, the default of 0 is used, so the result is the clock's whole
        // current reading rather than an error.
        final long lastHeartbeatTime =
                (Long) this.attrs.get("last_heartbeat_time", 0L);
        return clock.currentTime() - lastHeartbeatTime;
    }

    @Override
    public void updateTargetLastHeartbeatTime(final String target) {
        // The target is added, or refreshed if already present, with the current clock reading.
        // The persist call then stores the updated map under the same key.
        final HashMap<String, Long> targetsLastHeartbeat = getTargetsLastSyncTimeMap();
        targetsLastHeartbeat.put(target, clock.currentTime());
        persistTargetsLastSyncTimeMap(targetsLastHeartbeat);

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(
                    TAG,
                    String.format("Updating target : %s heartbeat value: %s",
                            target, targetsLastHeartbeat));
        }
    }

    @Override
    public void removeTargetFromHeartbeatSync(final String target) {
        final HashMap<String, Long> targetsLastHeartbeat = getTargetsLastSyncTimeMap();
        // Removing a target that is not in the map leaves the map unchanged, but the map is still
        // written back.
        targetsLastHeartbeat.remove(target);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(
                    TAG,
                    String.format("Removing target's heartbeat : %s", target));
        }
        persistTargetsLastSyncTimeMap(targetsLastHeartbeat);
    }

    @Override
    public ArrayList<String> getTargetsRequiringSync(final Long intervalMillis) {
        ArrayList<String> targetsRequiringSync = new ArrayList<String>();
        final HashMap<String, Long> targetsLastSyncTimeMap = getTargetsLastSyncTimeMap();
        for (Map.Entry<String, Long> entry : targetsLastSyncTimeMap.entrySet()) {
            // For example, with a current time of 1000 and an interval of 600, a target last
            // synced at 400 qualifies (1000 - 400 = 600 >= 600), while one synced at 500 does not.
            // The clock is read again for each entry.
            if ((clock.currentTime() - entry.getValue()) >= intervalMillis) {
                targetsRequiringSync.add(entry.getKey());
            }
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(
                    TAG,
                    String.format("Targets requiring sync: %s", targetsRequiringSync));
        }
        return targetsRequiringSync;
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Long> getTargetsLastSyncTimeMap() {
        // The cast assumes the value stored under this key is a HashMap of String to Long. The
        // second argument is the default handed to the store for when the key is missing.
        return (HashMap<String, Long>) this.attrs
                .get("targets_last_sync_times_map", new HashMap<>());
    }

    private void persistTargetsLastSyncTimeMap(final HashMap<String, Long> val) {
        this.attrs.put("targets_last_sync_times_map", val);
    }

    /**
     * Contract used when CSF is disabled; it records nothing and reports no targets.
     */
    private static final class NoOpHeartbeatSyncContract implements TargetHeartbeatSyncContract {

        @Override
        public void updateLastHeartbeatTime() {
        }

        @Override
        public long getTimeSinceLastHeartbeat() {
            // Zero means that, for callers, a heartbeat always appears to have just happened.
            return 0;
        }

        @Override
        public void updateTargetLastHeartbeatTime(final String id) {
        }

        @Override
        public void removeTargetFromHeartbeatSync(final String id) {
        }

        @Override
        public ArrayList<String> getTargetsRequiringSync(final Long intervalMillis) {
            // A new list is returned on each call.
            return new ArrayList<String>();
        }
    }

    public static final class Factory implements TargetHeartbeatSyncContract.Factory {

        /**
         * Created eagerly, so get always returns the same factory.
         */
        private static final CsfHeartbeatSyncContract.Factory instance = new Factory();

        private Factory() {
        }

        public static TargetHeartbeatSyncContract.Factory get() {
            return instance;
        }

        @Override
        public TargetHeartbeatSyncContract create(final Context context) {
            // The module's enabled state is checked on every create call, so each result reflects
            // the state at that moment.
            if (PhoenixModules.CSF.isEnabled(context)) {
                return create(SyncAttributeStore.getInstance(context));
            } else {
                return new NoOpHeartbeatSyncContract();
            }
        }

        @Override
        public TargetHeartbeatSyncContract create(final AttributeStore attrs) {
            // Each call builds a new contract with its own NanoTimeClock over the given store.
            return new CsfHeartbeatSyncContract(new NanoTimeClock(), attrs);
        }
    }
}
