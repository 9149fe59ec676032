/*
 * Starts a service from its intent with startService, catching and logging any exception so
 * execute returns normally. Android can reject a service start from the background with an
 * exception, and here that case is only logged. The constructor is protected, so only this package
 * creates instances.
 */
package com.amazon.firelauncher.actions;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

public final class ServiceFromForegroundAction extends IntentAction {
    private static final String TAG = FireLog.getTag(ServiceFromForegroundAction.class);

    @Override
    protected void sendIntent(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Could not start Service with Intent " + intent, e);
            }
        }
    }

    protected ServiceFromForegroundAction(final Intent intent) {
        super(intent);
    }
}
