/*
 * Starts Arcus syncs through Android's sync framework for the default account and the provider
 * authority: at once, periodically, or after a delay through an AlarmManager alarm that broadcasts
 * to RetrySyncBroadcastReceiver. scheduleOneOffSync and cancelOneOffSync rebuild the same
 * PendingIntent, so cancel finds the alarm that schedule set.
 */
package com.amazon.firelauncher.arcus;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncRequest;
import android.os.Bundle;
import android.os.SystemClock;

import com.amazon.firelauncher.account.Accounts;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;

/** Utility functions for managing Arcus syncing. */
public final class ArcusSyncUtils {

    public static final String ARCUS_AUTHORITY = "com.amazon.firelauncher.arcus.provider";

    private ArcusSyncUtils() {
        // Not instantiable.
    }

    /** Immediately request an Arcus sync. */
    public static void syncNow(final Context context) {
        // The request is expedited, manual and runs once, and setDisallowMetered(false) lets it
        // run on a metered network.
        final SyncRequest syncRequest =
                new SyncRequest.Builder()
                        .setSyncAdapter(Accounts.getDefault(context), ARCUS_AUTHORITY)
                        .setExtras(Bundle.EMPTY)
                        .setDisallowMetered(false)
                        .setExpedited(true)
                        .setManual(true)
                        .syncOnce()
                        .build();
        ContentResolver.requestSync(syncRequest);
    }

    /**
     * Enable automatic syncing and schedule periodic syncing.
     */
    public static void schedulePeriodicSyncs(final Context context) {
        final Account account = Accounts.getDefault(context);
        ContentResolver.setSyncAutomatically(account, ARCUS_AUTHORITY, true);
        // The interval comes from the build-type debug settings; Android reads it in seconds, and
        // adding it again for the same account, authority and extras replaces the earlier period.
        ContentResolver.addPeriodicSync(
                account,
                ARCUS_AUTHORITY,
                Bundle.EMPTY,
                BuildTypeBasedDebugSettings.getInstance().arcusSyncInterval());
    }

    /**
     * Schedule a one-off sync.
     *
     * @param triggerAtMillis Milliseconds to wait before triggering the sync.
     */
    public static void scheduleOneOffSync(final Context context, final long triggerAtMillis) {
        final AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // triggerAtMillis is a delay, not a clock time: 5000 sets the alarm 5 s after now on the
        // elapsed clock, and ELAPSED_REALTIME does not wake the device, so it fires once the
        // device is awake.
        final long time = SystemClock.elapsedRealtime() + triggerAtMillis;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, time, getAlarmManagerPendingIntent(context));
    }

    /** Clear a scheduled one-off sync. */
    public static void cancelOneOffSync(final Context context) {
        final AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmManagerPendingIntent(context));
    }

    private static PendingIntent getAlarmManagerPendingIntent(final Context context) {
        // Request code 0 and the same explicit Intent make every call yield a matching
        // PendingIntent, so a new set replaces any pending alarm and cancel removes it.
        return PendingIntent.getBroadcast(
                context, 0, new Intent(context, RetrySyncBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
    }
}
