// Stand-in for the device messaging (ODOT) client library, written from the launcher's calls.
package com.amazon.dcp.messaging;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Queues messages for the device's messaging service. Without that service, this stand-in keeps
 * each queued message as a file in the app's "odot_queue" directory: a header line with the
 * account, topic and options, then the body.
 */
public final class MessagingHelper {
    private static long lastId;

    private MessagingHelper() {
    }

    public static void queueMessageAsUser(final Context context, final String account, final String topic,
                                          final byte[] body, final DeliveryOption[] options)
            throws OdotQueueMessageException {
        if (topic == null || topic.isEmpty()) {
            throw new OdotQueueMessageException("No topic given");
        }
        if (body == null) {
            throw new OdotQueueMessageException("No message body given");
        }
        final File dir = context.getDir("odot_queue", Context.MODE_PRIVATE);
        final StringBuilder header = new StringBuilder().append(account).append('\t').append(topic);
        if (options != null) {
            for (DeliveryOption option : options) {
                header.append('\t').append(option);
            }
        }
        header.append('\n');
        final File file = new File(dir, nextId() + ".msg");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(header.toString().getBytes(StandardCharsets.UTF_8));
            out.write(body);
        } catch (IOException e) {
            file.delete();
            throw new OdotQueueMessageException("Cannot queue message for " + topic, e);
        }
    }

    private static synchronized long nextId() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return lastId;
    }
}
