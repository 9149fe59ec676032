/*
 * Handles launcher and system broadcasts in the background. Each nested receiver subclass inherits
 * DelegatingBroadcastReceiver, which copies the broadcast into an intent aimed at this service and
 * enqueues it via JobIds.enqueueWork. onHandleWork then dispatches by action string to the
 * RecommendationsController singleton. onCreate resolves the WeblabController before any work is
 * handled, and every action except host cold start triggers a prune first.
 */
package com.amazon.firelauncher.reccardproducer;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.InternalJobIntentService;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.WeblabClient;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.reccardproducer.cards.RecommendationsController;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;
import com.amazon.firelauncher.reccardproducer.job.JobIds;
import com.amazon.kindle.p13n.model.Feedback;

/**
 * Service to listen for all launcher intents.
 */
public final class ProducerService extends InternalJobIntentService {
    private static final String TAG = FireLog.getTag(ProducerService.class);

    /**
     * Stays null when the Application does not implement WeblabClient, and is then passed as null
     * to RecommendationsController.getInstance.
     */
    private WeblabController weblabController;

    @Override
    public void onCreate() {
        super.onCreate();
        Application app = getApplication();
        if (!(app instanceof WeblabClient)) {
            RuntimeUtils.warnOrDie(TAG, "Application is not a weblab client.");
            weblabController = null;
            return;
        }
        weblabController = ((WeblabClient) app).getWeblabController();
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        final String action = intent.getAction();

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Received action: %s", action));
        }

        // Looked up for each work item using the application context, not the service itself.
        RecommendationsController controller = RecommendationsController.getInstance(
                getApplicationContext(), weblabController);
        // Host cold start skips the prune; every other action, including unrecognised ones, prunes
        // before the switch runs.
        if (!"com.amazon.firelauncher.action.HOST_APP_COLD_START_ACTION".equals(action)) {
            controller.pruneRecommendationsIfNeeded();
        }
        // Switching on a String requires action to be non-null. Actions with no case below get
        // only the prune above.
        switch (action) {
            case "com.amazon.mp3.USER_BENEFIT_UPDATE":
                controller.forceSyncAndPushCards("MUSIC_UNLIMITED_BENEFIT_CHANGE");
                break;
            case "com.amazon.firelauncher.action.WEBLAB_UPDATE":
                controller.forceSyncAndPushCards("UPNEXT_WEBLAB",
                        LauncherRecommendationsDeckInfos.DeckType.UP_NEXT);
                break;
            case "com.amazon.firelauncher.action.HOST_APP_COLD_START_ACTION":
                controller.handleHostColdStart();
                break;
            case "com.amazon.firecard.action.REFRESH_CARDS":
                controller.refreshCards(intent.getStringExtra("com.amazon.firecard.key.PRODUCER_ID"));
                break;
            case "android.intent.action.LOCALE_CHANGED":
                controller.handleLocaleChange();
                break;
            case "com.amazon.firelauncher.action.REC_SUPPRESS":
                final String asin = intent.getStringExtra("asin");
                final String recSuppressionType =
                        intent.getStringExtra("rec_suppression_type");
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(
                            TAG,
                            String.format(
                                    "ProducerService received intent %s for asin %s",
                                    action, RuntimeUtils.obscure(asin)));
                }
                // rec_suppression_type must be the exact name of a Feedback.FeedbackType constant.
                // Enum.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the extra is absent.
                controller.handleRecFeedback(asin, Feedback.FeedbackType.valueOf(
                        recSuppressionType));
                break;
            case "com.amazon.firelauncher.action.TAB_SETTINGS_CHANGED":
                controller.handleTabSuppressionSettingsUpdated(
                        intent.getStringExtra("com.amazon.firelauncher.extra.TAB_SETTINGS"));
                break;
            case "com.amazon.firelauncher.action.UPSELL_TAPPED_NOTIFICATION":
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Received upsell tapped notification with deckType %s",
                            intent.getStringExtra("deck_type")));
                }
                // The deck_type extra must exactly name a DeckType constant, with the same valueOf
                // rules as the suppression type above.
                controller.handleUpsellTappedNotification(
                        LauncherRecommendationsDeckInfos.DeckType.valueOf(
                                intent.getStringExtra("deck_type")));
                break;
            case "com.amazon.dcp.sso.action.account.added":
                // true for an added account and false for a removed one.
                controller.handleUserRegistrationChange(true);
                break;
            case "com.amazon.dcp.sso.action.account.removed":
                controller.handleUserRegistrationChange(false);
                break;
            // This case and DEMO_RESET only log; apart from the prune above they change nothing.
            case "com.amazon.firelauncher.action.RECENCY_UPDATE":
                // FOR_YOU moved to Cloud, nothing to handle here.
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "FOR_YOU moved to cloud recency should be handled while making FCS request");
                }
                break;
            case "com.amazon.firelauncher.action.DEMO_RESET":
                // With dali FOR_YOU is being moved to Cloud.
                // Nothing to handle on Demo reset.
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "With dali FOR_YOU moved to cloud, nothing to handle demo reset");
                }
                break;
        }
    }

    /**
     * Each receiver subclass adds no behaviour; all routing happens in
     * DelegatingBroadcastReceiver.onReceive and then in the action switch above.
     */
    public static final class UpNextWeblabUpdateReceiver
            extends DelegatingBroadcastReceiver {
    }
    public static final class ColdStartReceiver
            extends DelegatingBroadcastReceiver {
    }
    public static final class UpsellTappedNotificationReceiver extends DelegatingBroadcastReceiver {
    }
    public static final class RecencyUpdateReceiver
            extends DelegatingBroadcastReceiver {
    }

    public static final class MusicUnlimitedRegistrationReceiver extends DelegatingBroadcastReceiver {
    }

    public static final class TabSuppressionReceiver extends DelegatingBroadcastReceiver {
    }

    public static final class LocaleChangedReceiver extends DelegatingBroadcastReceiver {
    }

    /**
     * Unlike the other receivers this one is not final, so it can be subclassed.
     */
    public static class ItemSuppressionReceiver extends DelegatingBroadcastReceiver {
    }

    public static final class RegistrationReceiver extends DelegatingBroadcastReceiver {
    }

    public static final class RefreshCardsReceiver extends DelegatingBroadcastReceiver {
    }

    private abstract static class DelegatingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Intent delegateIntent = new Intent();
            // The explicit component is set first. fillIn with flags 0 does not overwrite a
            // component that is already set, so the intent stays aimed at this service.
            delegateIntent.setClassName(context.getPackageName(), ProducerService.class.getName());
            // Copies the broadcast's action, data and extras into the empty intent, so
            // onHandleWork sees the original action and extras.
            delegateIntent.fillIn(intent, 0);
            JobIds.enqueueWork(context, delegateIntent);
        }
    }
}
