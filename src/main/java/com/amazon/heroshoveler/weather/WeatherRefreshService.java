package com.amazon.heroshoveler.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.InternalJobIntentService;

import com.amazon.firecard.arcus.ArcusCache;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.cardproducer.utils.arcus.ProducerArcusConfigs;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.SettingsUtils;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.WelcomeContinueConfig;

/**
 * This service is responsible for managing fetching the data necessary for all the Weather Cards.
 * The intent it handles is expected to have a string representing the intent action performed.
 * Setting FORCE_REFRESH_WEATHER=true on the intent requests a forced refresh.
 */
public class WeatherRefreshService extends InternalJobIntentService {

    private ArcusCache arcusCache;

    private static final String TAG = FireLog.getTag(WeatherRefreshService.class);

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here rather than per job, so that every onHandleWork call on this instance reuses
        // the same cache.
        arcusCache = SettingsUtils.getArcusCache(getApplication(), TAG);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        RemoteSettingsAccess remoteSettings =
                SettingsUtils.getRemoteSettings(arcusCache, ProducerArcusConfigs.getInstance(getApplication()).WEATHER, TAG);
        // Without weather remote settings the work is dropped and no card is built or refreshed.
        if (remoteSettings == null) {
            return;
        }
        // Get intent action and also make sure intent has necessary fields to update card
        String action = intent.getAction();
        // One config instance serves both the KEEP_OLD_DATA check and the updater.
        WelcomeContinueConfig config = new WelcomeContinueConfig(getApplication());
        // KEEP_OLD_DATA is set only when the channel becomes visible and the "weather" treatment
        // has changed. It is written onto the incoming intent before the updater reads it.
        if ("com.amazon.firelauncher.action.FOR_YOU_CHANNEL_VISIBLE".equals(action)
                && config.hasTreatmentChange("weather")) {
            intent.putExtra("KEEP_OLD_DATA", true);
        }
        WeatherCardUpdater updater = new WeatherCardUpdater(getApplicationContext(), remoteSettings, action, config);
        // Only the test action adds every card. All other actions, including null, go through
        // refreshCards.
        if ("com.amazon.heroshoveler.weather.test.ALL_CARDS".equals(action)) {
            updater.addAllCards(intent);
        } else {
            updater.refreshCards(intent);
        }
    }

    /** Base BroadcastReceiver class that forwards updates onto {@link WeatherRefreshService}. */
    private abstract static class DelegatingBroadcastReceiver extends BroadcastReceiver {

        private static final String TAG = FireLog.getTag(DelegatingBroadcastReceiver.class);

        @Override
        public void onReceive(Context context, Intent intent) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Received intent " + intent);
            }
            // A null intent is logged but nothing is queued.
            if (intent != null) {
                Intent forceRefreshIntent = new Intent(context, WeatherRefreshService.class);
                forceRefreshIntent.putExtra("FORCE_REFRESH_WEATHER", true);
                // The original action is copied so onHandleWork can branch on it. The
                // FORCE_REFRESH_WEATHER extra set above is always true for forwarded broadcasts.
                forceRefreshIntent.setAction(intent.getAction());
                JobIntentServices.enqueueWork(context, forceRefreshIntent);
            }
        }
    }

    /**
     * BroadcastReceiver that forwards account change events onto {@link WeatherRefreshService}.
     */
    public static final class AccountChangeReceiver extends DelegatingBroadcastReceiver { }

    /**
     * BroadcastReceiver that forwards locale change events onto {@link WeatherRefreshService}.
     */
    public static final class LocaleChangedReceiver extends DelegatingBroadcastReceiver { }

    /** BroadcastReceiver that forwards global sync events onto {@link WeatherRefreshService}. */
    public static final class GlobalSyncReceiver extends DelegatingBroadcastReceiver { }

}
