// Stand-in for the push messaging library (ADM): the job form of the handler, run as job work that
// ADMMessageReceiver enqueues.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public abstract class ADMMessageHandlerJobBase extends JobIntentService {

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistrationError(Context context, String error);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleWork(@NonNull final Intent intent) {
        final Context context = getApplicationContext();
        ADMConstants.dispatch(intent, new ADMConstants.Handler() {
            @Override
            public void onMessage(final Intent message) {
                ADMMessageHandlerJobBase.this.onMessage(context, message);
            }

            @Override
            public void onRegistrationError(final String error) {
                ADMMessageHandlerJobBase.this.onRegistrationError(context, error);
            }

            @Override
            public void onRegistered(final String registrationId) {
                ADMMessageHandlerJobBase.this.onRegistered(context, registrationId);
            }

            @Override
            public void onUnregistered(final String registrationId) {
                ADMMessageHandlerJobBase.this.onUnregistered(context, registrationId);
            }
        });
    }
}
