// Stand-in for the push messaging library (ADM): the handler service that turns delivered intents into
// message and registration calls.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(final String name) {
        super(name);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected final void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        ADMConstants.dispatch(intent, new ADMConstants.Handler() {
            @Override
            public void onMessage(final Intent message) {
                ADMMessageHandlerBase.this.onMessage(message);
            }

            @Override
            public void onRegistrationError(final String error) {
                ADMMessageHandlerBase.this.onRegistrationError(error);
            }

            @Override
            public void onRegistered(final String registrationId) {
                ADMMessageHandlerBase.this.onRegistered(registrationId);
            }

            @Override
            public void onUnregistered(final String registrationId) {
                ADMMessageHandlerBase.this.onUnregistered(registrationId);
            }
        });
    }
}
