/*
 * Hands binding and unbinding straight to the Context given in each call and keeps no state, so
 * the caller chooses which Context binds every time.
 */
package com.amazon.firecard.utility.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds through the given {@link Context}.
 */
public class DefaultServiceBinder implements ServiceBinder {

    @Override
    public boolean bindService(final Context context, final Intent intent, final ServiceConnection connection,
            final int flags) {
        return context.bindService(intent, connection, flags);
    }

    @Override
    public void unbindService(final Context context, final ServiceConnection connection) {
        context.unbindService(connection);
    }
}
