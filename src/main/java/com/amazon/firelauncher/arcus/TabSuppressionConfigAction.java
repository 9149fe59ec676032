/*
 * Sends the current tab-suppression configuration as JSON text in a broadcast that only holders of
 * a given permission receive. Every change triggers the broadcast, while a sync triggers it only
 * if no earlier broadcast has been recorded. A boolean flag in the launcher's restorable
 * preferences records the first successful send. A null configuration sends nothing and leaves the
 * flag unset, so the next sync tries again.
 */
package com.amazon.firelauncher.arcus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.arcus.ArcusConfigAction;
import com.amazon.firecard.arcus.ConfigProvider;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.utils.Utils;

import org.json.JSONObject;

/**
 * A simple {@link ArcusConfigAction} that broadcasts the arcus tab suppression payload.
 */
public final class TabSuppressionConfigAction implements ArcusConfigAction {
    private static final String TAG = FireLog.getTag(TabSuppressionConfigAction.class);

    @Override
    public void onChanged(final Context context, final ConfigProvider config) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "onChanged()");
        }
        broadcastSettings(context, config);
    }

    @Override
    public void onSynced(final Context context, final ConfigProvider config) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "onSynced()");
        }
        // Once the flag is set, syncs stop broadcasting and only onChanged sends updates.
        if (!broadcastSent(context)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Tab suppression config not previously sent on sync, attempting to broadcast");
            }
            broadcastSettings(context, config);
        }
    }

    private boolean broadcastSent(final Context context) {
        // The flag defaults to false, so a fresh or cleared preference store causes the next sync
        // to broadcast.
        return LauncherPreferenceManager.getRestorableSharedPreferences(context)
                .getBoolean("TAB_SUPPRESSION_ONE_TIME_BROADCAST", false);
    }

    private void broadcastSettings(final Context context, final ConfigProvider config) {
        final JSONObject currentConfig = config.getCurrentConfiguration();
        // With no configuration, neither the broadcast nor the flag write happens.
        if (currentConfig != null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Sending current tab suppression config broadcast");
            }
            // The whole configuration object is sent as one string extra; receivers must hold the
            // named permission to get it.
            context.sendBroadcast(new Intent("com.amazon.firelauncher.action.TAB_SETTINGS_CHANGED")
                    .putExtra("com.amazon.firelauncher.extra.TAB_SETTINGS", currentConfig.toString()),
                    "com.amazon.firelauncher.permission.TAB_SUPPRESSION_SETTINGS_USER");

            // Remember that the broadcast has been sent.
            final SharedPreferences.Editor editor = LauncherPreferenceManager.getRestorableSharedPreferences(context)
                    .edit()
                    .putBoolean("TAB_SUPPRESSION_ONE_TIME_BROADCAST", true);
            // The flag is written only after sendBroadcast returns, so a throw before this point
            // leaves the sync-time retry in place.
            Utils.commitPreferenceEdit(editor);
        }
    }
}
