package com.amazon.firecard.deviceclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.InternalJobIntentService;

import com.amazon.firecard.deviceclient.cards.CloudProducerRegistry;
import com.amazon.firecard.utility.FireLog;

/**
 * Job intent service which dispatches events to {@link CardProducer} to handle
 * cloud-related {@link android.content.Intent}s.
 *
 * <p>
 * This service listens for refresh-cards and send-card-event actions and passes them
 * along to the appropriate {@link CardProducer.Event}.
 *
 *
 * @see CardProducer.Event#CARD_EVENT
 * @see CardProducer.Event#REFRESH_CARDS
 */
public final class CloudCardEventService extends InternalJobIntentService {

    private static final String TAG = FireLog.getTag(CloudCardEventService.class);

    private final CardProducer.Factory cardProducerFactory;

    private final CloudProducerRegistry.Factory producerRegistryFactory;

    /**
     * Broadcast receiver that dispatches the broadcast to the CloudCardEventService
     * via {@link JobServices#enqueueWork(Context, Intent)}.
     **/
    public static final class RefreshCardsReceiver extends DelegatingBroadcastReceiver {}

    /**
     * The no-argument form the system uses, wired to the singleton factories.
     */
    public CloudCardEventService() {
        this(new CardProducer.SingletonFactory(), new CloudProducerRegistry.SingletonFactory());
    }

    /**
     * Only for testing purposes
     */
    /* package */ CloudCardEventService(final CardProducer.Factory cardProducerFactory,
                                        final CloudProducerRegistry.Factory producerRegistryFactory) {
        this.cardProducerFactory = cardProducerFactory;
        this.producerRegistryFactory = producerRegistryFactory;
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        String action = intent.getAction();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Received action: %s", action));
        }
        // An intent with no action is logged and then ignored, and no producer is created.
        if (action == null) {
            return;
        }
        // The producer is created before the action is matched, so an unrecognised action still
        // creates it but triggers no event.
        CardProducer producer = cardProducerFactory.create(getApplication());
        switch (action) {
            case "com.amazon.firecard.action.REFRESH_CARDS":
                // refresh only if no producer is given or the given producer is a
                // registered cloud producer
                CloudProducerRegistry producerRegistry =
                        producerRegistryFactory.create(getApplication());

                String producerId = intent.getStringExtra("com.amazon.firecard.key.PRODUCER_ID");

                // A null producer id refreshes all producers. An id missing from the registry is
                // ignored silently.
                if (producerId == null || producerRegistry.getProducers().contains(producerId)) {
                    producer.handleEvent(CardProducer.Event.REFRESH_CARDS);
                }
                break;
            case "com.amazon.firecard.action.SEND_CARD_EVENT":
                // The whole intent is passed on so the event can read its extras.
                producer.handleEvent(CardProducer.Event.CARD_EVENT, intent);
                break;
        }
    }

    /**
     * Generic receiver that dispatches the received intent to the CloudCardEventService with
     * the original broadcast intent's extras.
     */
    private abstract static class DelegatingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // An explicit intent aimed at this package's CloudCardEventService, so the work goes
            // to no other component.
            Intent serviceIntent = new Intent();

            serviceIntent.setClassName(context.getPackageName(),
                    CloudCardEventService.class.getName());
            // fillIn with flags 0 copies the action, extras and other fields only where the new
            // intent has none. The explicit component set above is never replaced.
            serviceIntent.fillIn(intent, 0);

            JobServices.enqueueWork(context, serviceIntent);
        }
    }
}
