package com.amazon.firecard.deviceclient.clients;

import android.util.Log;

import com.amazon.device.messaging.ADMMessageReceiver;
import com.amazon.firecard.deviceclient.JobServices;
import com.amazon.firecard.utility.FireLog;

/**
 * MessageReceiver which multiplexes packaged ADM events to the corresponding handler class.
 */
public final class MultiplexingMessageReceiver extends ADMMessageReceiver {

    private static final String TAG = FireLog.getTag(MultiplexingMessageReceiver.class);

    /**
     * Default constructor which registers the service based handler and, if the job base class
     * is available, also a jobified handler.
     */
    public MultiplexingMessageReceiver() {
        super(ServiceAdmMessageHandler.class);

        // Checked by name so the job handler class is referenced only when the ADM library
        // provides its base class. Otherwise loading it would fail.
        if (classExists("com.amazon.device.messaging.ADMMessageHandlerJobBase")) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Using job service handler");
            }

            // The job id comes from the shared registry, keyed by card producer event and ADM
            // message reason.
            this.registerJobServiceClass(JobAdmMessageHandler.class,
                    JobServices.getInstance().getJobId(JobServices.Action.CARD_PRODUCER_EVENT,
                            JobServices.Reason.ADM_MESSAGE).getId());
        }
    }

    private boolean classExists(final String className) {
        try {
            // This also initializes the class. Only ClassNotFoundException is treated as absent.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
