package com.amazon.firecard.utility.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds and unbinds services, so the way a service is reached can be replaced.
 */
public interface ServiceBinder {

    /**
     * @return whether the service is being bound; if so, {@code connection} is told when it is
     */
    boolean bindService(Context context, Intent intent, ServiceConnection connection, int flags);

    void unbindService(Context context, ServiceConnection connection);
}
