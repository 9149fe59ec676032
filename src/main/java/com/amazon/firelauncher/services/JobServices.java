/*
 * Holds one shared registry of background jobs, built when INSTANCE is created at class load. Each
 * job is registered under a short id and names either a combination of Action, Reason and optional
 * Target values, or a service class. Callers reach the registry through getInstance and pass
 * intents to enqueueWork, which forwards them to the inherited enqueueJobIntentServiceWork.
 */
package com.amazon.firelauncher.services;

import android.content.Context;
import android.content.Intent;

import com.amazon.firecard.utility.job.SimpleJobSpace;
import com.amazon.firelauncher.images.storage.LowStorageReceiver;
import com.amazon.firelauncher.sis.SisUpdateService;
import com.amazon.firelauncher.weblab.sync.EarlyWeblabSyncService;

/**
 * Registry of the asynchronous jobs that run in Firelauncher.
 */
public class JobServices extends SimpleJobSpace<JobServices.Action, JobServices.Reason, JobServices.Target> {
    private static final JobServices INSTANCE = new JobServices();

    public static JobServices getInstance() {
        return INSTANCE;
    }

    public void enqueueWork(final Context context, final Intent work) {
        enqueueJobIntentServiceWork(context, work);
    }

    private JobServices() {
        super((short) 3);

        // The ids used here are 0, 1, 2, 4, 6 and 7, and each appears once in this list. Enum
        // registrations name one, two or three values.
        registerJob((short) 0, Action.IMAGE_PREFETCH_EVENT, Reason.CDA_CHANGE);

        registerJob((short) 1, EarlyWeblabSyncService.class);

        registerJob((short) 2, LowStorageReceiver.LowStorageService.class);

        registerJob((short) 4, Action.STATUS_REPORT, Reason.PERIODIC, Target.DATABASE);

        registerJob((short) 6, SisUpdateService.class);

        registerJob((short) 7, Action.SIS_SYNC, Reason.PERIODIC);

    }

    public enum Action {
        IMAGE_PREFETCH_EVENT,
        STATUS_REPORT,
        SIS_SYNC
    }

    public enum Reason {
        CDA_CHANGE,
        PERIODIC
    }

    public enum Target {
        DATABASE
    }

}
