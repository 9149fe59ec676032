/*
 * Android service that exposes the shared sync adapter's binder to the sync framework.
 */
package com.amazon.firecard.deviceclient.csf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DeviceClientSyncService extends Service {

    /**
     * One adapter is shared across service instances. Creating it under the class lock means
     * concurrent onCreate calls build it only once.
     */
    private static DeviceClientSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (DeviceClientSyncService.class) {
            if (syncAdapter == null) {
                syncAdapter = new DeviceClientSyncAdapter(getApplication());
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // This relies on onCreate having run first, which the Android service lifecycle guarantees
        // before onBind.
        return syncAdapter.getSyncAdapterBinder();
    }
}
