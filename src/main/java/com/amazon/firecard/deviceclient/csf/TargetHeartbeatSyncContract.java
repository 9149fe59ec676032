package com.amazon.firecard.deviceclient.csf;

import android.content.Context;

import com.amazon.sync.api.AttributeStore;

import java.util.ArrayList;

/**
 * Stores the last heartbeat times, both overall and per target, that HeartbeatSyncProvider reads
 * to decide on syncs.
 */
public interface TargetHeartbeatSyncContract {
    /**
     * Values of the "__action" extra. A full heartbeat sync uses the first action; a sync limited
     * to listed targets uses the second.
     */
    String HEARTBEAT_SYNC_ACTION = "com.amazon.firecard.deviceclient.action.HEARTBEAT_SYNC";
    String TARGET_HEARTBEAT_SYNC_ACTION = "com.amazon.firecard.deviceclient.action.TARGET_HEARTBEAT_SYNC";

    /**
     * Updates the last heartbeat time.
     */
    void updateLastHeartbeatTime();

    /**
     * Updates the last heartbeat time for a target.
     * @param target The id of the target to update the last heartbeat time for.
     */
    void updateTargetLastHeartbeatTime(String target);

    /**
     * Removes the heartbeat sync for a given target.
     *
     * @param target the target to remove
     */
    void removeTargetFromHeartbeatSync(String target);

    /**
     * Gets the time since the last heartbeat.
     * @return the time since the last heartbeat
     */
    long getTimeSinceLastHeartbeat();

    /**
     * Returns a list of string targets who do not have a most recent heartbeat time in the given interval.
     * @param interval The interval to check for on a given entry.
     */
    ArrayList<String> getTargetsRequiringSync(Long interval);

    /**
     * Factory to create a {@link TargetHeartbeatSyncContract}.
     */
    interface Factory {
        /** Create a {@link TargetHeartbeatSyncContract} from a {@link AttributeStore}*/
        TargetHeartbeatSyncContract create(AttributeStore attributeStore);

        /** Create a {@link TargetHeartbeatSyncContract} from a {@link Context}*/
        TargetHeartbeatSyncContract create(Context context);
    }
}
