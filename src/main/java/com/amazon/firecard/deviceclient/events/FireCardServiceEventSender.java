/*
 * Turns a CloudProducerEventAction into an explicit Intent for CloudCardEventService in the same
 * package and hands it to JobServices as enqueued work. One lazily created instance per process,
 * built behind a synchronized getter, keeps a single application context and JobServices pair.
 * Callers get it through getInstance and then call sendProducerEvent, which converts and enqueues
 * in one step.
 */
package com.amazon.firecard.deviceclient.events;

import android.content.Context;
import android.content.Intent;

import com.amazon.firecard.action.CloudProducerEventAction;
import com.amazon.firecard.deviceclient.CloudCardEventService;
import com.amazon.firecard.deviceclient.JobServices;

import java.util.ArrayList;

/**
 * Accepts {@link CloudProducerEventAction} to be sent to Fire Card Service.
 */
public class FireCardServiceEventSender {
    private static FireCardServiceEventSender instance;
    private final Context context;
    private final JobServices jobServices;

    /**
     * The context from the first call wins, and later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized FireCardServiceEventSender getInstance(final Context context) {
        if (instance == null) {
            instance = new FireCardServiceEventSender(context, JobServices.getInstance());
        }
        return instance;
    }

    FireCardServiceEventSender(final Context context, final JobServices jobServices) {
        // The application context is kept so the static instance never holds a shorter-lived
        // Activity or Service.
        this.context = context.getApplicationContext();
        this.jobServices = jobServices;
    }

    /**
     * Requests that Fire Card Service sends the given {@link CloudProducerEventAction} to the FireCard cloud.
     *
     * @param eventAction Describes the producer ids and event content to send to the FireCard cloud.
     */
    public void sendProducerEvent(final CloudProducerEventAction eventAction) {
        Intent cloudCardServiceIntent = convertEventActionToIntent(eventAction);
        jobServices.enqueueJobIntentServiceWork(context, cloudCardServiceIntent);
    }

    private Intent convertEventActionToIntent(final CloudProducerEventAction eventAction) {
        Intent eventIntent = new Intent(CloudProducerConstants.ACTION_SEND_CARD_EVENT);
        // setClassName with this app's own package makes the intent explicit, so it reaches only
        // CloudCardEventService.
        eventIntent.setClassName(context.getPackageName(), CloudCardEventService.class.getName());
        eventIntent.putStringArrayListExtra(
                CloudProducerConstants.KEY_PRODUCER_IDS,
                new ArrayList<>(eventAction.getProducerIds())
        );
        eventIntent.putExtra(CloudProducerConstants.KEY_CONTENT_TYPE, eventAction.getContentType());
        eventIntent.putExtra(CloudProducerConstants.KEY_EVENT_CONTENT, eventAction.getEventContent());
        eventIntent.putExtra(CloudProducerConstants.KEY_ACTION_TYPE, eventAction.getActionType());

        return eventIntent;
    }
}
