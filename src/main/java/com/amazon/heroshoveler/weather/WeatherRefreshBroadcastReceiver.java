/*
 * Forwards each received broadcast to WeatherRefreshService as background work through
 * JobIntentServices.enqueueWork. Only the action is copied into the new intent, so extras in the
 * broadcast do not reach the service. A null intent is logged and ignored.
 */
package com.amazon.heroshoveler.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

public class WeatherRefreshBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = FireLog.getTag(WeatherRefreshBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Received intent " + intent);
        }
        if (intent != null) {
            Intent refreshServiceIntent = new Intent(context, WeatherRefreshService.class);
            refreshServiceIntent.setAction(intent.getAction());
            JobIntentServices.enqueueWork(context, refreshServiceIntent);
        }
    }
}
