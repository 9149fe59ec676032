package com.amazon.firecard.producer.context;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * The environment a producer client works in: its Android context and the ways it reaches the CDA.
 */
public interface ProducerContext {

    /**
     * @return the producer's application context.
     */
    Context getAndroidContext();

    /**
     * @param context the context to resolve with.
     * @return the resolver through which the CDA provider is reached.
     */
    ContentResolver getContentResolver(Context context);

    /**
     * Binds a service of the CDA.
     *
     * @see Context#bindService(Intent, ServiceConnection, int)
     */
    boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags);
}
