/*
 * Hosts a sync adapter. The first onCreate builds one RecencySyncAdapter on the application
 * context under a class lock, and every service instance returns that shared adapter's binder from
 * onBind.
 */
package com.amazon.firelauncher.recency;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.firelauncher.RecencySyncAdapter;

public class RecencyManagerSyncService extends Service {
    private static RecencySyncAdapter recencySyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (RecencyManagerSyncService.class) {
            if (recencySyncAdapter == null) {
                recencySyncAdapter = new RecencySyncAdapter(getApplicationContext(), true, false);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return recencySyncAdapter.getSyncAdapterBinder();
    }
}
