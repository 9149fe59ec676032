package com.amazon.firecard.deviceclient.clients;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.deviceclient.CardProducer;
import com.amazon.firecard.utility.FireLog;

/**
 * Handler for messages that come in from ADM, this deals with a variety of messages related to
 * Amazon Device Messaging (ADM) for push notifications.
 */
final class AdmMessageHandler {
    private static final String TAG = FireLog.getTag(AdmMessageHandler.class);

    /**
     * Handle the received message.
     *
     * @param context Context, not null
     * @param intent  Intent, not null
     */
    void handleMessage(final Context context, final Intent intent) {
        // The whole intent goes to CardProducer as an ADM_MESSAGE event, without parsing it here.
        CardProducer.getInstance(context).handleEvent(CardProducer.Event.ADM_MESSAGE, intent);
    }

    /**
     * Handle registration error.
     *
     * @param context Context, not null
     * @param str     error message
     */
    void handleRegistrationError(final Context context, final String str) {
        // Failures are only logged. No CardProducer event is raised, so this path leaves card
        // state as it was.
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
            FireLog.e(TAG, String.format("Error registering current user with error message: %s", str));
        }
    }

    /**
     * Handle successful registration.
     *
     * @param context Context, not null
     * @param str     registration id
     */
    void handleRegistered(final Context context, final String str) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ADM register succeeded");
        }
        // The registration id in str is not forwarded here. Only the ADM_REGISTERED event is
        // raised.
        CardProducer.getInstance(context).handleEvent(CardProducer.Event.ADM_REGISTERED);
    }

    /**
     * Handle successful un-registration.
     *
     * @param context Context, not null
     * @param str     registration id
     */
    void handleUnregistered(final Context context, final String str) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ADM unregister succeeded");
        }
        // As with registration, str is not forwarded. Only the ADM_UNREGISTERED event reaches
        // CardProducer.
        CardProducer.getInstance(context).handleEvent(CardProducer.Event.ADM_UNREGISTERED);
    }
}
