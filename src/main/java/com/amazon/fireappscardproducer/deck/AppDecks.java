package com.amazon.fireappscardproducer.deck;

import android.content.Context;
import android.util.Log;

import com.amazon.fireappscardproducer.UserRestrictions;
import com.amazon.fireappscardproducer.apps.AppCategoryProvider;
import com.amazon.fireappscardproducer.apps.AppId;
import com.amazon.fireappscardproducer.apps.PackageManagerUtils;
import com.amazon.fireappscardproducer.recency.AppRecency;
import com.amazon.firecard.Card;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Used by the Fire Apps Card Producer to draw cards corresponding to different decks.
 */
public class AppDecks {
    private static final String TAG = FireLog.getTag(AppDecks.class);
    private final List<Deck> decks;

    public AppDecks(final Context context,
                    final AppRecency appRecency,
                    final PackageManagerUtils packageManagerUtils,
                    final SerializationHelper serializationHelper,
                    final UserRestrictions userRestrictions) {
        // The order of this list is the order in which decks are drawn and the order in which
        // refreshed cards are concatenated by drawCards().
        this(Arrays.asList(
                new GamesAppsLibraryDeck(context, appRecency, packageManagerUtils, serializationHelper,
                        userRestrictions),
                LibrarySectionDeck.create(context, "apps", appRecency, packageManagerUtils,
                        serializationHelper, userRestrictions),
                LibrarySectionDeck.create(context, "games", appRecency, packageManagerUtils,
                        serializationHelper, userRestrictions),
                new AppsRecencyDeck(context, appRecency, packageManagerUtils, serializationHelper, userRestrictions,
                        new AppCategoryProvider()),
                new UpNextDeck(context, appRecency, serializationHelper, userRestrictions)
        ));
    }

    /**
     * The list is stored as given, so any later change the caller makes to it also changes which
     * decks are drawn.
     */
    public AppDecks(final List<Deck> decks) {
        this.decks = decks;
    }

    /**
     * Draw one or more decks in response to an action
     *
     * @param action the action intent
     * @param appIds a list of app / activities
     * @return a map from each deck that handled the action to its cards to add and cards to remove
     * @throws Exception
     */
    public Map<Deck, ProcessedCards> drawCards(
            final String action,
            final List<AppId> appIds
    ) throws Exception {
        // Keyed by deck instance. Decks that decline the action get no entry, so an unhandled
        // action yields an empty map. Entry order does not follow deck order.
        final Map<Deck, ProcessedCards> result = new HashMap<>();
        for (final Deck deck : this.decks) {
            if (deck.shouldProcessAction(action)) {
                // An exception from one deck ends the loop, so later decks are not drawn and
                // nothing is returned.
                result.put(deck, deck.drawCards(action, appIds));
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG,
                            String.format(Locale.US, "Intent %s not applicable for deck %s, draw ignored.", action,
                                    deck.getClass().getSimpleName()));
                }
            }
        }

        return result;
    }

    /**
     * Draws refreshed cards from every deck
     *
     * @return the cards to add
     * @throws Exception
     */
    public List<Card> drawCards() throws Exception {
        final List<Card> refreshedCards = new ArrayList<>();
        for (final Deck deck : this.decks) {
            // Sends the refresh action to every deck without asking shouldProcessAction first.
            // Only the cards to add are kept, and any card ids a deck asks to remove are dropped.
            refreshedCards.addAll(deck.drawCards("com.amazon.fireappscardproducer.REFRESH_DECK").getCardsToAdd());
        }
        return refreshedCards;
    }
}
