/*
 * Provides a single eagerly created SimpleJobSpace that registers LauncherProducerService under
 * job id 0. It also exposes a static enqueueWork, which the service's broadcast receivers use to
 * hand intents to that service.
 */
package com.amazon.firelauncher.cardproducer;

import android.content.Context;
import android.content.Intent;

import com.amazon.firecard.utility.job.SimpleJobSpace;

/**
 * A singleton providing job spaces for Firecard's JobIntentService.
 */
public class JobIntentServices extends SimpleJobSpace {

    private static final short JOB_ID_LAUNCHER_PRODUCER = 0;
    /**
     * This is created when the class loads, so the constructor's registerJob runs once per
     * process.
     */
    private static final JobIntentServices INSTANCE = new JobIntentServices();

    public static JobIntentServices getInstance() {
        return INSTANCE;
    }

    public static void enqueueWork(Context context, Intent work) {
        getInstance().enqueueJobIntentServiceWork(context, work);
    }

    private JobIntentServices() {
        super((short) 5);

        // Job id 0 ties LauncherProducerService to this job space.
        registerJob(JOB_ID_LAUNCHER_PRODUCER, LauncherProducerService.class);
    }
}
