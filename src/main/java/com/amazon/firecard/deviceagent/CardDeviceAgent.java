/*
 * Hands the app-wide card agent binder to any client whose bind intent carries the consumer bind
 * action, and gives other binds no interface. The binder comes from the Dagger app component when
 * the service object is built, and that one object is returned on every matching bind. Start
 * requests are only logged, and the service asks not to be restarted if the system stops it.
 */
package com.amazon.firecard.deviceagent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.utility.FireLog;

/**
 * Service that hands out the {@link CardDeviceAgentBinder} to card consumers binding with the
 * consumer bind action.
 */
public class CardDeviceAgent extends Service {
    private static final String TAG = FireLog.getTag(CardDeviceAgent.class);
    private final CardDeviceAgentBinder cdaBinder;

    public CardDeviceAgent() {
        // Fetched once per service instance, so each matching bind gets this same binder.
        cdaBinder = CdaAppComponentHolder.getAppComponent().getCardDeviceAgentBinder();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onStartCommand() invoked.");
        }

        // don't restart if the service was stopped by the system
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onDestroy() invoked.");
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        final String intentAction = intent.getAction();
        // The constant is on the left of equals, so an intent with no action simply fails the
        // match instead of throwing.
        if ("com.amazon.firecard.action.CONSUMER_BIND".equals(intentAction)) {
            return cdaBinder;
        }

        // With null, the bind yields no interface, so only the consumer bind action gives access.
        return null;
    }
}
