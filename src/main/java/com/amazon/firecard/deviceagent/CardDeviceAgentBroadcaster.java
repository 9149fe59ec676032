package com.amazon.firecard.deviceagent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazon.firecard.utility.FireLog;

import javax.inject.Inject;

/**
 * Facilitates handling of broadcast messages.
 */
public class CardDeviceAgentBroadcaster {

    private static final String TAG = FireLog.getTag(CardDeviceAgentBroadcaster.class);
    private final Context context;

    /**
     * Constructor for card device agent broadcaster.
     * @param context Context.
     */
    @Inject
    public CardDeviceAgentBroadcaster(final Context context) {
        this.context = context;
    }

    /**
     * Sends a broadcast from CDA to card consumers.
     * @param broadcast Intent.
     */
    public void sendConsumerBroadcast(final Intent broadcast) {
        // Only receivers holding this permission get the system-wide broadcast.
        sendBroadcast(broadcast, "com.amazon.firecard.permission.CARD_CONSUMER");
    }

    /**
     * Sends a broadcast from CDA to card producers.
     * @param broadcast Intent.
     */
    public void sendProducerBroadcast(final Intent broadcast) {
        sendBroadcast(broadcast, "com.amazon.firecard.permission.CARD_PRODUCER");
    }

    /**
     * Sends the given broadcast with the specified permission, and also as a local broadcast.
     * @param broadcast Intent.
     * @param permission String.
     */
    private void sendBroadcast(final Intent broadcast, final String permission) {

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "SendBroadcast: " + broadcast);
        }

        // The same Intent is sent twice. The system broadcast reaches other apps gated by the
        // permission. The local one reaches receivers registered with LocalBroadcastManager in
        // this process, with no permission check.
        context.sendBroadcast(broadcast, permission);
        final LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(broadcast);
    }
}
