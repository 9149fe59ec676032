/*
 * Handles work intents forwarded by the four receiver subclasses and rebuilds the launcher's own
 * cards. Each intent first makes sure the four decks exist, then reads the action. Sync, locale
 * and account changes, and matching refresh requests, concatenate every deck's cards and push them
 * with one replaceAll. A channel-visible event refreshes only on the first bootstrap, a producer
 * version change or a treatment change. The "launchercardproducer" preferences persist the
 * bootstrap flag and the version across runs, and the decks map lives as long as the service
 * instance.
 */
package com.amazon.firelauncher.cardproducer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.InternalJobIntentService;

import com.amazon.firecard.Card;
import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firecard.producer.CardProducerClientException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.WelcomeContinueConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherProducerService extends InternalJobIntentService {
    private static final String TAG = FireLog.getTag(LauncherProducerService.class);
    static final String OFFLINE_MESSAGE_DECK_KEY = "OFFLINE_MESSAGE_DECK";
    static final String HERO_SHOVELER_PARENT_DECK_KEY = "HERO_SHOVELER_PARENT_DECK";
    static final String CONTINUE_PARENT_DECK_KEY = "CONTINUE_PARENT_DECK";
    static final String UP_NEXT_PARENT_DECK_KEY = "UP_NEXT_PARENT_DECK";
    private static final String PRODUCER_PREFS_NAME = "launchercardproducer";
    /**
     * This flag is set once the recent-apps bootstrap has run.
     */
    private static final String RECENT_APPS_BOOTSTRAP_PREF = "RECENT_APPS_BOOTSTRAP";
    private static final String CARD_PRODUCER_VERSION_PREF = "CARD_PRODUCER";
    /**
     * The stored value defaults to 0 when absent. Any difference from this constant causes one
     * full refresh on the next visibility check, which then stores this value.
     */
    private static final int CARD_PRODUCER_VERSION = 1;

    /**
     * Each receiver is an empty subclass, and all of its behavior comes from
     * DelegatingBroadcastReceiver.
     */
    public static final class GlobalSyncReceiver extends DelegatingBroadcastReceiver {}
    public static final class RefreshCardsReceiver extends DelegatingBroadcastReceiver {}
    public static final class AccountChangeReceiver extends DelegatingBroadcastReceiver {}
    public static final class ChannelVisibilityChangeReceiver extends DelegatingBroadcastReceiver {}

    /**
     * When this is non-null, it replaces the WelcomeContinueConfig otherwise built from the
     * application on each refresh.
     */
    WelcomeContinueConfig configOverride = null;
    /**
     * HashMap iteration order is unspecified, so the order of decks, and of their cards in the
     * pushed list, is not fixed.
     */
    private final Map<String, Deck> decks = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // This runs before the action check, so decks are created even for an intent with no
        // action.
        initializeDecks();

        final String action = intent.getAction();
        // With no action, nothing is pushed and no client is created.
        if (action == null) {
            RuntimeUtils.warnOrDie(TAG, "Null intent action");
            return;
        }

        try {
            // The producer id here is the same string OfflineMessageDeck puts on its cards.
            final CardProducerClient client = CardProducerClient.create(this, "com.amazon.firelauncher.launchercardproducer");
            switch (action) {
                case "com.amazon.intent.SYNC":
                case Intent.ACTION_LOCALE_CHANGED:
                case "com.amazon.identity.auth.account.added.on.device":
                case "com.amazon.identity.auth.account.removed.on.device":
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Received %s intent. Refreshing all cards.", action));
                    }
                    refreshAllCards(client);
                    break;
                // This path alone checks preferences before refreshing, so a repeated visibility
                // event refreshes only when something changed.
                case "com.amazon.firelauncher.action.FOR_YOU_CHANNEL_VISIBLE":
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Received %s intent. Refreshing all cards if should be.", action));
                    }
                    refreshCardsIfNeeded(client);
                    break;
                case "com.amazon.firecard.action.REFRESH_CARDS":
                    final String producerId = intent.getStringExtra("com.amazon.firecard.key.PRODUCER_ID");
                    // A missing producer id counts as a request for everyone. An id naming another
                    // producer is ignored.
                    if (producerId == null || producerId.equals("com.amazon.firelauncher.launchercardproducer")) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, String.format("Received %s intent. Refreshing all cards.", action));
                        }
                        refreshAllCards(client);
                    }
                    break;
                default:
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Received unknown action '%s', ignoring.", action));
                    }
            }
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to handle intent", e);
            }
        }
    }

    /**
     * Each entry is created only when absent, so repeat calls reuse the same deck instances.
     */
    void initializeDecks() {
        if (decks.get(OFFLINE_MESSAGE_DECK_KEY) == null) {
            decks.put(OFFLINE_MESSAGE_DECK_KEY, new OfflineMessageDeck(this));
        }
        if (decks.get(HERO_SHOVELER_PARENT_DECK_KEY) == null) {
            decks.put(HERO_SHOVELER_PARENT_DECK_KEY, new HeroShovelerParentDeck());
        }
        if (decks.get(CONTINUE_PARENT_DECK_KEY) == null) {
            decks.put(CONTINUE_PARENT_DECK_KEY, new ContinueParentDeck(this));
        }
        if (decks.get(UP_NEXT_PARENT_DECK_KEY) == null) {
            decks.put(UP_NEXT_PARENT_DECK_KEY, new UpNextParentDeck(this));
        }
    }

    void refreshCardsIfNeeded(CardProducerClient client) throws CardProducerClientException {
        final WelcomeContinueConfig config = configOverride == null ? new WelcomeContinueConfig(getApplication()) : configOverride;

        // Check for the one time recent apps migration
        final SharedPreferences prefs = getSharedPreferences(PRODUCER_PREFS_NAME, MODE_PRIVATE);
        // Trace of the first run: the flag is false, so this branch bootstraps and refreshes but
        // leaves the version unset. The next call sees the flag, finds version 0 against 1, stores
        // 1 and refreshes again.
        if (!prefs.getBoolean(RECENT_APPS_BOOTSTRAP_PREF, false) &&
                decks.get(CONTINUE_PARENT_DECK_KEY) instanceof ContinueParentDeck) {
            // Bootstrap recent apps
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Performing one time recent apps bootstrap.");
            }
            ((ContinueParentDeck) decks.get(CONTINUE_PARENT_DECK_KEY)).bootstrapRecentApps(client, config);
            // commit writes synchronously before the refresh. If bootstrapRecentApps throws, this
            // line is never reached and the bootstrap is retried next time.
            prefs.edit().putBoolean(RECENT_APPS_BOOTSTRAP_PREF, true).commit();
            // Hit the full refresh
            refreshCards(config, client);
        } else {
            // Fully refresh when the persisted card version differs from the current one.
            final int persistedCardProducerVersion = prefs.getInt(CARD_PRODUCER_VERSION_PREF, 0);
            if (persistedCardProducerVersion != CARD_PRODUCER_VERSION) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Persisted card version is %d, current card version is %d, refreshing all cards",
                            persistedCardProducerVersion, CARD_PRODUCER_VERSION));
                }
                prefs.edit().putInt(CARD_PRODUCER_VERSION_PREF, CARD_PRODUCER_VERSION).commit();
                refreshCards(config, client);
            } else if (config.hasTreatmentChange(PRODUCER_PREFS_NAME)) {
                refreshCards(config, client);
            }
        }
    }

    void refreshAllCards(CardProducerClient client) throws CardProducerClientException {
        refreshCards(configOverride == null ? new WelcomeContinueConfig(getApplication()) : configOverride, client);
    }

    /**
     * Cards from all decks are collected first and sent in a single replaceAll. If a deck throws,
     * nothing from any deck is pushed.
     */
    void refreshCards(WelcomeContinueConfig config, CardProducerClient client) throws CardProducerClientException {
        final List<Card> cardsToPush = new ArrayList<>();

        for (Deck deck : decks.values()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Pushing cards from deck : %s", deck));
            }
            cardsToPush.addAll(deck.drawCards(config));
        }
        client.replaceAll(cardsToPush);
    }

    /**
     * This forwards any received broadcast to LauncherProducerService as queued work instead of
     * handling it on the receiver.
     */
    private abstract static class DelegatingBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (FireLog.isLoggable(TAG, android.util.Log.INFO)) {
                FireLog.i(TAG, "Received intent: " + intent.getAction());
            }
            final Intent delegate = new Intent();
            delegate.setClassName(context.getPackageName(), LauncherProducerService.class.getName());
            // The delegate starts empty, so fillIn with flags 0 copies the received action and
            // extras, and the explicit component set above is kept.
            delegate.fillIn(intent, 0);
            JobIntentServices.enqueueWork(context, delegate);
        }
    }
}
