/*
 * Guards another card producer behind a deck-support check that runs at the start of every
 * interface call. The check derives whether the deck is enabled from the deck type's defaults and
 * the cached Up Next feature state, then, for an enabled deck, whether the home's current library
 * state is one the deck type supports. Unsupported calls are dropped, with refreshRecsIfNeeded
 * returning an aborted result and allowsClearAndSync returning false. A per-deck flag persisted in
 * the recs_prefs preferences makes the wrapped producer's cards get cleared once per transition to
 * unsupported and is reset when support returns.
 */
package com.amazon.firelauncher.reccardproducer.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firehome.info.HomeInfo;
import com.amazon.firelauncher.cardproducer.utils.PreferenceUtils;
import com.amazon.firelauncher.reccardproducer.DefaultQueryResults;
import com.amazon.firelauncher.reccardproducer.QueryResult;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;
import com.amazon.firelauncher.reccardproducer.job.BaseJobService;
import com.amazon.firelauncher.reccardproducer.pablo.CachedFeatureState;
import com.amazon.kindle.p13n.model.RecommendationsContext;
import com.amazon.kindle.p13n.model.RecommendationsWidgetGroup;

import java.util.Map;

/**
 * A delegate card producer which forwards calls to the wrapped producer only
 * if the deck is supported in the current feature and library state, and
 * clears the wrapped producer's cards once when it becomes unsupported.
 */
public class DeliveriesStateAwareCardProducer implements RecommendationsCardProducer {

    private static final String TAG = FireLog.getTag(DeliveriesStateAwareCardProducer.class);
    private final HomeInfo homeInfo;
    private final CachedFeatureState launcherUpNextState;
    private final RecommendationsCardProducer wrapped;
    private final LauncherRecommendationsDeckInfos.DeckType deckType;
    private final SharedPreferences sharedPreferences;
    /**
     * The key is the deck type's string form followed by _cards_cleared, so each deck type keeps
     * its own flag.
     */
    private final String cardsClearedKey;
    /**
     * Null means the flag has not yet been read from preferences.
     */
    private Boolean cardsCleared;

    public DeliveriesStateAwareCardProducer(final Context context,
                                            final CachedFeatureState launcherUpNextState,
                                            final RecommendationsCardProducer wrapped,
                                            final LauncherRecommendationsDeckInfos.DeckType deckType) {
        this(context, launcherUpNextState, wrapped, deckType, context.getSharedPreferences("recs_prefs", Context.MODE_PRIVATE));
    }

    private DeliveriesStateAwareCardProducer(final Context context,
                                             final CachedFeatureState launcherUpNextState,
                                             final RecommendationsCardProducer wrapped,
                                             final LauncherRecommendationsDeckInfos.DeckType deckType,
                                             final SharedPreferences sharedPreferences) {
        this.homeInfo = new HomeInfo(context);
        this.launcherUpNextState = launcherUpNextState;
        this.wrapped = wrapped;
        this.deckType = deckType;
        this.sharedPreferences = sharedPreferences;
        this.cardsClearedKey = String.format("%s_cards_cleared", deckType);
    }

    @Override
    public String getProducerId() {
        return wrapped.getProducerId();
    }

    @Override
    public QueryResult refreshRecsIfNeeded(final String syncTrigger) {
        // The check runs before delegation, so an unsupported deck never reaches the wrapped
        // producer's network or registration checks.
        if (!checkSupportAndClearCards("refreshRecsIfNeeded")) {
            return DefaultQueryResults.aborted("UNSUPPORTED_UP_NEXT_STATE");
        }

        return wrapped.refreshRecsIfNeeded(syncTrigger);
    }

    @Override
    public void clearCards() {
        // When unsupported, the check itself may already have cleared the wrapped cards once, so
        // the call is not forwarded again.
        if (!checkSupportAndClearCards("clearCards")) {
            return;
        }

        wrapped.clearCards();
    }

    @Override
    public boolean allowsClearAndSync() {
        if (!checkSupportAndClearCards("allowsClearAndSync")) {
            return false;
        }

        return wrapped.allowsClearAndSync();
    }

    @Override
    public void pushCards() {
        if (!checkSupportAndClearCards("pushCards")) {
            return;
        }

        wrapped.pushCards();
    }

    @Override
    public void pushCards(final BaseJobService.ActiveJob job) {
        if (!checkSupportAndClearCards("pushCards_jobScheduler")) {
            return;
        }

        wrapped.pushCards(job);
    }

    @Override
    public void scheduleIdleCardPush() {
        if (!checkSupportAndClearCards("scheduleIdleCardPush")) {
            return;
        }

        wrapped.scheduleIdleCardPush();
    }

    @Override
    public void handleRecFeedback(final Map<RecommendationsContext, RecommendationsWidgetGroup> feedback) throws Exception {
        if (!checkSupportAndClearCards("handleRecFeedback")) {
            return;
        }

        wrapped.handleRecFeedback(feedback);
    }

    /**
     * Recomputed on every call because the feature and library states can change between calls;
     * method is used only for logging.
     */
    private boolean checkSupportAndClearCards(final String method) {
        final boolean isUpNextHomeEnabled;
        boolean isSupportedHome = false;
        String libraryState = null;
        isUpNextHomeEnabled = launcherUpNextState.enabled();

        boolean isDeckEnabled = deckType.defaultEnabled();
        // Decks tied to Up Next ignore their default and follow the cached feature state.
        if (deckType.enabledOnlyForUpNext()) {
            isDeckEnabled = isUpNextHomeEnabled;
        }

        if (isDeckEnabled) {
            try {
                libraryState = homeInfo.getCurrentLibraryState();
                isSupportedHome = deckType.getSupportedLibraryStates().contains(libraryState);
            } catch (Exception e) {
                final String message = "Exception while checking current library state";
                RuntimeUtils.warnOrDie(TAG, message, e);
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    Log.wtf(TAG, message, e);
                }
                libraryState = "error";
                isSupportedHome = true;
            }
        }else{
            // A disabled deck skips the library lookup; this true is overridden by the AND below,
            // so a disabled deck is always unsupported.
            isSupportedHome = true;
        }

        isSupportedHome = isDeckEnabled && isSupportedHome;

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Up Next enabled = %b. Library state = %s, Deck %s supported = %b. %s",
                    isUpNextHomeEnabled, libraryState == null ? "unchecked" : libraryState, deckType, isSupportedHome,
                    isSupportedHome ? String.format("calling method: %s", method) : String.format("Ignoring call to %s", method)));
        }

        // Clearing happens only on the first unsupported call; the persisted flag stops repeated
        // clears, even across restarts.
        if (!isSupportedHome && !cardsCleared()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Deck %s is not supported, clearing cards", deckType));
            }
            wrapped.clearCards();
            setCardsCleared(true);
        } else if (isSupportedHome && cardsCleared()) {
            // at this point we can reset the cardsCleared state so that cards will be cleared again
            // for the next time the deck becomes unsupported
            setCardsCleared(false);
        }
        return isSupportedHome;
    }

    /**
     * Reads the flag lazily from preferences with false as default, then serves the cached value.
     */
    private boolean cardsCleared() {
        if (cardsCleared == null) {
            cardsCleared = sharedPreferences.getBoolean(cardsClearedKey, false);
        }
        return cardsCleared;
    }

    @SuppressLint("CommitPrefEdits")
    private void setCardsCleared(final boolean cardsCleared) {
        PreferenceUtils.commit(sharedPreferences.edit().putBoolean(cardsClearedKey, cardsCleared));
        this.cardsCleared = cardsCleared;
    }
}
