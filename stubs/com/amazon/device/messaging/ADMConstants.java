// Stand-in for the push messaging library (ADM): the intents through which registration results and pushed
// messages reach the app.
package com.amazon.device.messaging;

import android.content.Intent;

final class ADMConstants {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    /** Calls the handler method that matches the intent. */
    static void dispatch(final Intent intent, final Handler handler) {
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra(EXTRA_ERROR)) {
                handler.onRegistrationError(intent.getStringExtra(EXTRA_ERROR));
            } else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
                handler.onUnregistered(intent.getStringExtra(EXTRA_UNREGISTERED));
            } else {
                handler.onRegistered(intent.getStringExtra(EXTRA_REGISTRATION_ID));
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            handler.onMessage(intent);
        }
    }

    interface Handler {
        void onMessage(Intent intent);

        void onRegistrationError(String error);

        void onRegistered(String registrationId);

        void onUnregistered(String registrationId);
    }

    private ADMConstants() {
    }
}
