package com.amazon.heroshoveler.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * BroadcastReceiver that triggers a forced weather refresh for each broadcast it receives.
 * The action of the received intent is passed on so that different kinds of broadcast can be told apart.
 */
public class WeatherAppRefreshBroadcastReceiver  extends BroadcastReceiver {
    private static final String TAG = FireLog.getTag(WeatherAppRefreshBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Received intent " + intent);
        }

        // Fire a service intent to trigger a card refresh
        if (intent != null) {
            Intent serviceIntent = new Intent(context, WeatherRefreshService.class);
            // Asks the service to refresh even if its cached data would otherwise do.
            serviceIntent.putExtra("FORCE_REFRESH_WEATHER", true);
            // Set the action so the service can distinguish between different intent actions
            // the receiver has received
            serviceIntent.setAction(intent.getAction());
            // The work is queued through JobIntentServices rather than done inside onReceive.
            JobIntentServices.enqueueWork(context, serviceIntent);
        }
    }
}
