/*
 * Keeps one registry of background jobs, built on SimpleJobSpace, that pairs each short number
 * with either a service class or an Action and Reason pair. InitializationJobService looks up its
 * job number from an Action and Reason, and broadcast receivers hand intents to enqueueWork, which
 * passes them to the registry's JobIntentService queueing.
 */
package com.amazon.firecard.deviceclient;

import android.content.Context;
import android.content.Intent;

import com.amazon.firecard.utility.job.SimpleJobSpace;

public class JobServices extends SimpleJobSpace<JobServices.Action,
                                                JobServices.Reason,
                                                Void> {

    /**
     * Built when the class is initialized, so every registration in the constructor is done before
     * getInstance can return it.
     */
    private static final JobServices INSTANCE = new JobServices();

    public static JobServices getInstance() {
        return INSTANCE;
    }

    /**
     * CloudCardEventService's receiver calls this with an intent that names that service's class,
     * which is registered below.
     */
    public static void enqueueWork(Context context, Intent work) {
        JobServices.getInstance().enqueueJobIntentServiceWork(context, work);
    }

    private JobServices() {
        super((short)2);

        // Numbers 0 to 18 are each used once, so a new job needs an unused number; one Reason may
        // appear under several Actions, as ADM_MESSAGE does under 1 and 12.
        registerJob((short)0, BroadcastService.class);
        registerJob((short)1, Action.CARD_PRODUCER_EVENT, Reason.ADM_MESSAGE);
        registerJob((short)2, CloudCardEventService.class);
        registerJob((short)3, Action.CARD_PRODUCER_EVENT, Reason.CLIENT_CONFIG_INITIALIZED);
        registerJob((short)4, Action.PERIODIC_SYNC_EVENT, Reason.PERIODIC_SYNC_TRIGGER);

        // Each RETRY_ON_NETWORK pairing has its own number, apart from any CARD_PRODUCER_EVENT
        // number for the same Reason.
        registerJob((short)5, Action.RETRY_ON_NETWORK, Reason.REFRESH_CARDS);
        registerJob((short)6, Action.RETRY_ON_NETWORK, Reason.GLOBAL_SYNC);
        registerJob((short)7, Action.RETRY_ON_NETWORK, Reason.ACCOUNT_ADDED);
        registerJob((short)8, Action.RETRY_ON_NETWORK, Reason.LOCALE_CHANGED);
        registerJob((short)9, Action.RETRY_ON_NETWORK, Reason.COR_PFM_CHANGED);
        registerJob((short)10, Action.RETRY_ON_NETWORK, Reason.CUSTOM_CONTEXT_CHANGED);
        registerJob((short)11, Action.RETRY_ON_NETWORK, Reason.ADM_REGISTERED);
        registerJob((short)12, Action.RETRY_ON_NETWORK, Reason.ADM_MESSAGE);
        registerJob((short)13, Action.RETRY_ON_NETWORK, Reason.PERIODIC_SYNC);
        registerJob((short)14, Action.RETRY_ON_NETWORK, Reason.HEARTBEAT_SYNC);
        registerJob((short)15, Action.RETRY_ON_NETWORK, Reason.CARD_EVENT);
        registerJob((short)16, Action.RETRY_ON_NETWORK, Reason.REFRESH_TARGET);
        registerJob((short)17, Action.RETRY_ON_NETWORK, Reason.CLIENT_CONFIG_INITIALIZED);
        registerJob((short)18, Action.RETRY_ON_NETWORK, Reason.TARGET_HEARTBEAT_SYNC);
    }

    public enum Action {
        CARD_PRODUCER_EVENT,
        PERIODIC_SYNC_EVENT,
        RETRY_ON_NETWORK,
    }

    public enum Reason {
        ADM_MESSAGE,
        CLIENT_CONFIG_INITIALIZED,
        PERIODIC_SYNC_TRIGGER,
        REFRESH_CARDS,
        GLOBAL_SYNC,
        ACCOUNT_ADDED,
        LOCALE_CHANGED,
        COR_PFM_CHANGED,
        CUSTOM_CONTEXT_CHANGED,
        ADM_REGISTERED,
        PERIODIC_SYNC,
        HEARTBEAT_SYNC,
        CARD_EVENT,
        TARGET_HEARTBEAT_SYNC,
        REFRESH_TARGET,
    }
}
