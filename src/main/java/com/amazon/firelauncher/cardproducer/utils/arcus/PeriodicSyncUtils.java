package com.amazon.firelauncher.cardproducer.utils.arcus;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.PeriodicSync;
import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.cardproducer.utils.account.GenericAccountService;

import java.util.List;

/**
 * Utility class that manages periodic syncs for our producers.
 */
public final class PeriodicSyncUtils {

    private static final String TAG = FireLog.getTag(PeriodicSyncUtils.class);

    /**
     * Private constructor to prevent instances to be created from outside.
     */
    private PeriodicSyncUtils() {}

    /**
     * Schedules a periodic sync for our producers. The sync adapters those are using our producers
     * account service would be invoked to check for updates with the interval provided in the
     * parameter syncIntervalSeconds.
     *
     * @param authority of the content provider to sync for.
     * @param syncIntervalSeconds interval in seconds between sync invocations.
     *
     */
    public static void schedulePeriodicSyncs(String authority, final long syncIntervalSeconds) {

        // One shared account serves every producer, so syncs are kept apart only by authority.
        final Account account = GenericAccountService.getAccount();

        long newSyncIntervalSeconds = syncIntervalSeconds;

        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, authority);
        // Stays 0 when nothing is scheduled yet, so the first scheduling logs a change from 0.
        long oldSyncIntervalSeconds = 0;

        if (syncs != null && !syncs.isEmpty()) {
            // Only the first entry is read. Adding with the same account, authority and extras
            // replaces the earlier period instead of adding a second sync.
            oldSyncIntervalSeconds = syncs.get(0).period;
        }

        // This only logs. The sync below is re-added whether or not the interval changed.
        if (oldSyncIntervalSeconds != newSyncIntervalSeconds) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Sync interval changed from %s to %s for %s",
                        oldSyncIntervalSeconds, newSyncIntervalSeconds, authority));
            }
        }

        // Android periodic syncs run only while automatic sync is enabled for the account and
        // authority, so this is set before adding.
        ContentResolver.setSyncAutomatically(account, authority, true);
        ContentResolver.addPeriodicSync(
                account,                            /* Any valid account is okay */
                authority,                          /* contentprovider authority */
                Bundle.EMPTY,                       /* Bundle is empty */
                newSyncIntervalSeconds              /* periodic time in seconds */
        );
    }

    /**
     * Removes any periodic sync for our producers.
     *
     * @param authority of the content provider to sync for.
     */
    public static void removePeriodicSync(String authority) {
        final Account account = GenericAccountService.getAccount();
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, authority);
        if (syncs != null && !syncs.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Removing periodic sync for authority %s ",
                        authority));
            }
            // Removal matches on extras, so this must stay Bundle.EMPTY to match what
            // schedulePeriodicSyncs adds.
            ContentResolver.removePeriodicSync(account, authority, Bundle.EMPTY);
        }
    }

}
