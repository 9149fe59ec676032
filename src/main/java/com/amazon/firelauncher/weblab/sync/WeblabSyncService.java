/*
 * Hosts one WeblabSyncAdapter shared by every instance of this service and hands its binder to the
 * sync framework.
 */
package com.amazon.firelauncher.weblab.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.firelauncher.LauncherApp;
import com.amazon.firemetrics.MetricReporterProvider;

/**
 * A service providing a sync adapter for weblabs on the Fire platform.
 */
public class WeblabSyncService extends Service {
    private static WeblabSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter is static and built once under the class lock, so a recreated service reuses
        // it. onBind relies on onCreate having set it, and Android calls onCreate before binding.
        synchronized (WeblabSyncService.class) {
            if (syncAdapter == null) {
                LauncherApp launcherApp = (LauncherApp) getApplication();
                syncAdapter = new WeblabSyncAdapter(getApplicationContext(),
                        launcherApp.getWeblabController(),
                        CsfWeblabSyncAttributes.from(getApplicationContext()),
                        MetricReporterProvider.getMetricReporter(getApplicationContext()));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
