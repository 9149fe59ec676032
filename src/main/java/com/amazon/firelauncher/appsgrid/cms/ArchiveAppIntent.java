/*
 * Static helper that asks the CMS app to archive an app by sending two explicit intents carrying
 * the same package, activity and profile identifiers. The first starts the CMS service with an
 * archive verb. The second is a permission-guarded broadcast to a listener component. Both are
 * sent on each call, service first.
 */
package com.amazon.firelauncher.appsgrid.cms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.android.os.MultipleProfileHelper;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.model.App;

public final class ArchiveAppIntent {
    private static final String TAG = FireLog.getTag(ArchiveAppIntent.class);

    /**
     * Asks the CMS app to archive the given app, through both its service and its broadcast
     * interface.
     */
    public static void send(final Context context, final App app) {
        sendForCmsSdk21(context, app);
        sendForCmsSdk28(context, app);
    }

    private static void sendForCmsSdk21(final Context context, final App app) {
        Intent intentToCms = new Intent();
        intentToCms.setAction("com.amazon.kindle.cms.intent.ACTION_VERB");
        intentToCms.putExtra("verb", "archive_app");
        intentToCms.putExtra("package_name", app.packageName);
        intentToCms.putExtra("activity_name", app.activityName);
        intentToCms.putExtra("profile_id", MultipleProfileHelper.myProfileId());
        // Only the service request sets should_remove_from_home; the broadcast carries no such
        // extra.
        intentToCms.putExtra("should_remove_from_home", true);

        intentToCms.setClassName("com.amazon.kindle.cms",
                "com.amazon.kindle.cms.CMSService");

        try {
            context.startService(intentToCms);
        } catch (IllegalStateException e) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Unable to start service, assuming this is due do android O background restrictions");
            }
        }
    }

    private static void sendForCmsSdk28(final Context context, final App app) {
        Intent intentToCms = new Intent();
        intentToCms.setAction("com.amazon.kindle.cms.LAUNCHER_ARCHIVE_APP");
        intentToCms.putExtra("package_name", app.packageName);
        intentToCms.putExtra("activity_name", app.activityName);
        intentToCms.putExtra("profile_id", MultipleProfileHelper.myProfileId());
        intentToCms.setComponent(new ComponentName("com.amazon.kindle.cms",
                "com.amazon.kindle.cms.MaintenanceService$LauncherArchiveAppListener"));

        // Only receivers holding the CMS_ACCESS permission get this broadcast.
        context.sendBroadcast(intentToCms, "com.amazon.kindle.cms.CMS_ACCESS");
    }
}
