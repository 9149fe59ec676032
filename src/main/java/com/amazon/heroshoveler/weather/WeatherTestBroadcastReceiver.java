/*
 * Forwards any received broadcast as a forced weather refresh, queuing an explicit
 * WeatherRefreshService intent with the same action through JobIntentServices.
 */
package com.amazon.heroshoveler.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * Broadcast receiver for testing purposes.
 */
public class WeatherTestBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = FireLog.getTag(WeatherTestBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Received intent " + intent);
        }
        // A null intent is only logged; nothing is queued.
        if (intent != null) {
            Intent forceRefreshIntent = new Intent(context, WeatherRefreshService.class);
            forceRefreshIntent.putExtra("FORCE_REFRESH_WEATHER", true);
            // The service branches on this action, and the ALL_CARDS test action makes it add all
            // cards rather than refresh them.
            forceRefreshIntent.setAction(intent.getAction());
            JobIntentServices.enqueueWork(context, forceRefreshIntent);
        }
    }
}
