/*
 * Turns a "not interested" action into a JSON message and queues it for the signed-in account
 * under one fixed topic. A single shared instance holds the application context, the account cache
 * and a handler on the item-suppression thread. send checks the content id on the caller's thread
 * and posts a task; that task reads the account, builds the body and queues it, so no lookup or
 * messaging call runs on the caller's thread.
 */
package com.amazon.firelauncher.itemsuppression;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.dcp.messaging.DeliveryOption;
import com.amazon.dcp.messaging.MessagingHelper;
import com.amazon.dcp.messaging.OdotQueueMessageException;
import com.amazon.firecard.action.NotInterestedAction;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.services.MapCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Sends the user's "not interested" feedback on content to the personalization service, through
 * the device messaging queue of the signed-in account. Without an account nothing is sent.
 */
public class PersonalizationFeedbackSender {
    private static final String TAG = FireLog.getTag(PersonalizationFeedbackSender.class);
    /**
     * Topic under which every feedback message is queued.
     */
    static final String FEEDBACK_TOPIC = "personalization.feedback";
    private static PersonalizationFeedbackSender instance;

    private final Context context;
    private final MapCache mapCache;
    private final Handler handler;

    PersonalizationFeedbackSender(final Context context, final MapCache mapCache, final Handler handler) {
        this.context = context;
        this.mapCache = mapCache;
        this.handler = handler;
    }

    /**
     * The first call fixes the context, cache and handler; later calls return that instance and
     * ignore their arguments. Keeping only the application context stops the singleton from
     * holding on to a caller's activity.
     */
    public static synchronized PersonalizationFeedbackSender getInstance(final Context context, final MapCache mapCache) {
        if (instance == null) {
            instance = new PersonalizationFeedbackSender(context.getApplicationContext(), mapCache,
                    new Handler(ItemSuppressionThread.getLooper()));
        }
        return instance;
    }

    /** Queues the feedback in the background. */
    public void send(final NotInterestedAction action) {
        // A null or empty content id is dropped before anything is posted.
        if (TextUtils.isEmpty(action.getContentId())) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The account is read when the task runs, not when send is called, so a sign-out
                // in between drops the message.
                final String accountId = mapCache.getAccountId();
                if (TextUtils.isEmpty(accountId)) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "No account, dropping feedback");
                    }
                    return;
                }
                try {
                    // A null idType or userFeedback becomes JSON null. The timestamp is taken when
                    // the task runs, not when send was called.
                    final JSONObject body = new JSONObject()
                            .put("contentId", action.getContentId())
                            .put("idType", action.getIdType() != null ? action.getIdType().name() : JSONObject.NULL)
                            .put("userFeedback", action.getUserFeedback() != null ? action.getUserFeedback() : JSONObject.NULL)
                            .put("timestamp", System.currentTimeMillis());
                    MessagingHelper.queueMessageAsUser(context, accountId, FEEDBACK_TOPIC,
                            body.toString().getBytes(StandardCharsets.UTF_8), new DeliveryOption[0]);
                } catch (JSONException | OdotQueueMessageException e) {
                    // A failure is only logged, and that feedback is lost because nothing retries
                    // it.
                    FireLog.w(TAG, "Cannot send feedback", e);
                }
            }
        });
    }
}
