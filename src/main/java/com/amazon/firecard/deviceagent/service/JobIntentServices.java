/*
 * Keeps one process-wide job space in which the startup refresh service and PackageEventService
 * are registered under job ids 0 and 1. enqueueWork hands an intent to that shared instance so it
 * runs as background work.
 */
package com.amazon.firecard.deviceagent.service;

import android.content.Context;
import android.content.Intent;

import com.amazon.firecard.deviceagent.CardDeviceAgentApplication;
import com.amazon.firecard.utility.job.SimpleJobSpace;

public class JobIntentServices extends SimpleJobSpace {
    private static final JobIntentServices INSTANCE = new JobIntentServices();
    public static JobIntentServices getInstance() {
        return INSTANCE;
    }
    public static void enqueueWork(final Context context, final Intent work) {
        getInstance().enqueueJobIntentServiceWork(context, work);
    }
    private JobIntentServices() {
        super((short) 1);
        registerJob((short) 0, CardDeviceAgentApplication.StartupRefreshService.class);
        registerJob((short) 1, PackageEventService.class);
    }
}
