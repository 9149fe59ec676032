/*
 * Queues a message body for an account and topic through MessagingHelper with no delivery options,
 * unless a static override has been installed, in which case the call goes to the override
 * instead.
 */
package com.amazon.firelauncher.metrics.viewability;

import android.content.Context;

import com.amazon.dcp.messaging.DeliveryOption;
import com.amazon.dcp.messaging.MessagingHelper;
import com.amazon.dcp.messaging.OdotQueueMessageException;

public class OdotHelper {
    static OdotHelper odotHelperOverride = null;

    public static void setOverride(OdotHelper odotHelperOverride) {
        OdotHelper.odotHelperOverride = odotHelperOverride;
    }

    void queueMessage(Context context, String account, String topic, byte[] body) throws OdotQueueMessageException {
        if (odotHelperOverride != null) {
            odotHelperOverride.queueMessage(context, account, topic, body);
        } else {
            MessagingHelper.queueMessageAsUser(context, account, topic, body, new DeliveryOption[0]);
        }
    }
}
