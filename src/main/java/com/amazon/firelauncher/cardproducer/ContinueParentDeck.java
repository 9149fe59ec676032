/*
 * Builds the parent cards that make up the Continue container: a "CONTINUE" card on the FOR_YOU
 * channel, a "RECENT_APPS" header card also on FOR_YOU, and a "CONTENT" header card under
 * Targets.CONTINUE_INTERNAL. The header texts and per-filter title maps come from the Context's
 * string resources. Both drawCards and bootstrapRecentApps use the same factory.
 * LauncherProducerService calls bootstrapRecentApps once, guarded by a preference flag. That call
 * pushes the recent-apps header straight through the client and then deletes two card ids, before
 * the service runs its normal full refresh.
 */
package com.amazon.firelauncher.cardproducer;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firecard.producer.CardProducerClientException;
import com.amazon.firecard.template.EmptyTemplateFactory;
import com.amazon.firecard.template.LauncherEmptyBuilderFactory;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.WelcomeContinueConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parent deck for a container of continue content cards
 */
public class ContinueParentDeck implements Deck {
    private static final String TAG = FireLog.getTag(ContinueParentDeck.class);
    private final Context context;
    private final EmptyTemplateFactory factory;

    public ContinueParentDeck(Context context) {
        this.context = context;
        this.factory = new LauncherEmptyBuilderFactory();
    }

    @Override
    public List<Card> drawCards(WelcomeContinueConfig config) {
        // Capacity 3 matches the three cards added below.
        List<Card> cards = new ArrayList<>(3);
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Updating to new Continue V2 experience.");
            }
            cards.add(Utils.buildEmptyCard(factory, "CONTINUE", "FOR_YOU", -999999800, 85, "cn", null));
            // It uses the same id, channel and numbers as the card that bootstrapRecentApps
            // pushes. This version also carries the recent-apps title map, so a full refresh
            // supplies the extras the bootstrap card lacks.
            cards.add(Utils.buildEmptyHeaderCard(factory,"RECENT_APPS", "FOR_YOU", -999999890, 131, context.getString(R.string.continue_apps_header), getRecentAppsCardTitleExtras()));
            // The content header goes under Targets.CONTINUE_INTERNAL rather than FOR_YOU, and its
            // title map has five filter keys.
            cards.add(Utils.buildEmptyHeaderCard(factory, "CONTENT", Targets.CONTINUE_INTERNAL, 0, 88, context.getString(R.string.continue_contents_header), getContinueCardTitleExtras()));
        } catch (ValidationException | ProcessingException | IOException | CardValidationException e) {
            // Each card is added as soon as it is built. If a later build throws and warnOrDie
            // returns, the cards built before the failure are still returned.
            RuntimeUtils.warnOrDie(TAG, "Error generating continue parent cards", e);
        }
        return cards;
    }

    /**
     * Only card-building errors are caught here. A CardProducerClientException from push or delete
     * reaches the caller. The caller then skips setting its bootstrap flag, so the bootstrap runs
     * again on the next check.
     */
    public boolean bootstrapRecentApps(CardProducerClient client, WelcomeContinueConfig config) throws CardProducerClientException {
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Pushing new recent apps parent card.");
            }
            // This uses the overload without title extras. The header is pushed before the
            // deletes, so the new parent exists by the time the old ids are removed.
            client.push(Collections.singletonList(Utils.buildEmptyHeaderCard(factory, "RECENT_APPS", "FOR_YOU", -999999890, 131, context.getString(R.string.continue_apps_header))));
            // Delete stale cards
            client.delete(Arrays.asList("APPS", Targets.CONTINUE_APPS));
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Completed one time recent apps parent bootstrap.");
            }
        } catch (ValidationException | ProcessingException | IOException | CardValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Error bootstrapping recent apps parent card.", e);
        }
        // The result is true even when building failed and warnOrDie returned, and the service
        // ignores it.
        return true;
    }

    @Override
    public String toString() {
        return ContinueParentDeck.class.getSimpleName();
    }

    /**
     * A new map is built on each call, keyed by FOR_YOU filter name, holding the content header's
     * title for that filter.
     */
    private Map<String, Object> getContinueCardTitleExtras() {
        Map<String, Object> map = new HashMap<>();
        map.put("FOR_YOU_ALL", context.getString(R.string.continue_title_for_you_all));
        map.put("FOR_YOU_WATCH", context.getString(R.string.continue_title_for_you_watch));
        map.put("FOR_YOU_GAMES", context.getString(R.string.continue_title_for_you_games));
        map.put("FOR_YOU_READ", context.getString(R.string.continue_title_for_you_read));
        map.put("FOR_YOU_LISTEN", context.getString(R.string.continue_title_for_you_listen));
        return map;
    }

    /**
     * This map has only three filter keys, with no READ or LISTEN entry, unlike the content map.
     */
    private Map<String, Object> getRecentAppsCardTitleExtras() {
        Map<String, Object> map = new HashMap<>();
        map.put("FOR_YOU_WATCH", context.getString(R.string.recent_apps_title_for_you_watch));
        map.put("FOR_YOU_GAMES", context.getString(R.string.recent_apps_title_for_you_games));
        map.put("FOR_YOU_ALL", context.getString(R.string.recent_apps_title_for_you_all));
        return map;
    }
}
