/*
 * Hands callers the Android context given at construction, and reaches the CDA by calling the
 * passed context's own content resolver and bindService.
 */
package com.amazon.firecard.producer.context;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * {@link ProducerContext} that reaches the CDA through the plain Android calls of the current user.
 */
public class AndroidProducerContext implements ProducerContext {
    private final Context context;

    public AndroidProducerContext(final Context context) {
        this.context = context;
    }

    @Override
    public Context getAndroidContext() {
        return context;
    }

    /**
     * Resolves through the context passed in, not the stored one, so the caller chooses which
     * context is used.
     */
    @Override
    public ContentResolver getContentResolver(final Context context) {
        return context.getContentResolver();
    }

    @Override
    public boolean bindService(final Context context, final Intent intent, final ServiceConnection serviceConnection,
            final int flags) {
        return context.bindService(intent, serviceConnection, flags);
    }
}
