/*
 * On any broadcast delivered to it, logs at info level and starts an Arcus sync immediately
 * through ArcusSyncUtils.syncNow; the intent's action and extras are not checked.
 */
package com.amazon.firelauncher.arcus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * Triggers an immediate Arcus sync when the retry broadcast is received.
 */
public final class RetrySyncBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = FireLog.getTag(RetrySyncBroadcastReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Received Arcus retry broadcast");
        }

        ArcusSyncUtils.syncNow(context);
    }
}
