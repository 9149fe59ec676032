/*
 * Exposes one SyncAdapter, shared by all instances through a static field, as this service's
 * binder. It is built under a class lock on the first onCreate, and onHandleIntent does nothing.
 */
package com.amazon.firelauncher.reccardproducer;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.firelauncher.reccardproducer.csf.SyncAdapter;

public class SyncService extends IntentService {

    private static SyncAdapter syncAdapter;

    public SyncService() {
        super("SyncService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The class lock stops two creations from each building an adapter.
        synchronized (SyncService.class) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplication());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
