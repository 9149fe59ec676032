package com.amazon.firecard.remotesettings;

/**
 * Result of a sync request, with the specified status.
 */
public final class SimpleSyncResult implements RemoteSettingsAccess.SyncResult {

    /**
     * @param changed Whether or not an update happened, meaning the settings may be different after
     *                listeners are notified.
     * @return Simple result instance with SUCCESS status.
     */
    public static RemoteSettingsAccess.SyncResult success(boolean changed) {
        // Only a SUCCESS result can report changed settings.
        return new SimpleSyncResult(Status.SUCCESS, changed);
    }

    /**
     * @return Simple result instance with FAILURE status.
     */
    public static RemoteSettingsAccess.SyncResult failure() {
        // Failure and throttled results always report settings as unchanged.
        return new SimpleSyncResult(Status.FAILURE, false);
    }

    /**
     * @return Simple result instance with THROTTLED status.
     */
    public static RemoteSettingsAccess.SyncResult throttled() {
        return new SimpleSyncResult(Status.THROTTLED, false);
    }

    /**
     * Both fields are final, so an instance can be shared once created.
     */
    private final Status status;
    private final boolean changed;

    private SimpleSyncResult(Status status, boolean changed) {
        this.status = status;
        this.changed = changed;
    }


    @Override
    public Status status() {
        return this.status;
    }

    @Override
    public boolean settingsHaveChanged() {
        return changed;
    }
}
