/*
 * Sends its intent as a broadcast; any exception from sendBroadcast is caught and logged at error
 * level, so execute returns normally. The class is final with a protected constructor, so only
 * classes in this package create instances.
 */
package com.amazon.firelauncher.actions;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

public final class IntentBroadcastAction extends IntentAction {
    private static final String TAG = FireLog.getTag(IntentBroadcastAction.class);

    @Override
    protected void sendIntent(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Could not send broadcast with Intent " + intent, e);
            }
        }
    }

    protected IntentBroadcastAction(final Intent intent) {
        super(intent);
    }
}
