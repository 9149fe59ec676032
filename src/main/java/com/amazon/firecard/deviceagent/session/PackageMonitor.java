/*
 * Receives package added, replaced and removed broadcasts and forwards each valid one as queued
 * work for PackageEventService. The receiver does nothing beyond filtering the intent and building
 * the work intent.
 */
package com.amazon.firecard.deviceagent.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.amazon.firecard.deviceagent.service.JobIntentServices;
import com.amazon.firecard.deviceagent.service.PackageEventService;
import com.amazon.firecard.utility.FireLog;

public final class PackageMonitor extends BroadcastReceiver {
    private static final String TAG = FireLog.getTag(PackageMonitor.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onReceive: " + intent.getAction());
        }

        final Uri data = intent.getData();
        final String action = intent.getAction();

        // Broadcasts without a data URI, or with any action other than the three accepted ones,
        // are dropped silently.
        if (data == null || !validAction(action)) {
            return;
        }

        // Use the "encoded" scheme-specific part so the package name is taken as is.
        final String packageName = data.getEncodedSchemeSpecificPart();
        if (packageName == null) return;

        // The work intent keeps the original action and extras and adds the package name under
        // EXTRA_PACKAGE_NAME, so the service can tell an add, a replace and a remove apart.
        JobIntentServices.enqueueWork(context,
                new Intent(context, PackageEventService.class)
                        .setAction(intent.getAction())
                        .putExtras(intent.getExtras())
                        .putExtra(PackageEventService.EXTRA_PACKAGE_NAME, packageName));
    }

    private static boolean validAction(final String action) {
        return Intent.ACTION_PACKAGE_ADDED.equals(action)
                || Intent.ACTION_PACKAGE_REPLACED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action);
    }
}
