/*
 * Builds the UP_NEXT header cards, one per CardConfig constant in declaration order: CONTINUE,
 * EXPLORE and TRENDING. The constructor loads the three section-header strings into a static
 * EnumMap. CardConfig.build reads its own header from that map, using the constant's id, rank and
 * template id. EXPLORE and TRENDING additionally get the recommendation extra.
 */
package com.amazon.firelauncher.cardproducer;

import android.content.Context;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.template.EmptyTemplateFactory;
import com.amazon.firecard.template.LauncherEmptyBuilderFactory;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.WelcomeContinueConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A collection of parent cards for Continue, Explore and Trending lanes.
 */
public class UpNextParentDeck implements Deck {
    private static final String TAG = FireLog.getTag(UpNextParentDeck.class);
    /**
     * This map is static but filled in the constructor, so every new instance overwrites the
     * shared headers with strings from its own Context. Before any instance exists, build gets
     * null from it.
     */
    private static final Map<CardConfig, String> sectionHeaders = new EnumMap<>(CardConfig.class);
    private final EmptyTemplateFactory factory;

    UpNextParentDeck(Context context) {
        this.factory = new LauncherEmptyBuilderFactory();
        sectionHeaders.put(CardConfig.CONTINUE, context.getString(R.string.up_next_continue_section_header));
        sectionHeaders.put(CardConfig.EXPLORE, context.getString(R.string.up_next_explore_section_header));
        sectionHeaders.put(CardConfig.TRENDING, context.getString(R.string.up_next_trending_section_header));
    }

    @Override
    public List<Card> drawCards(WelcomeContinueConfig config) {
        // The capacity equals the number of enum constants, which is three.
        List<Card> cards = new ArrayList<>(CardConfig.values().length);
        try {
            for (CardConfig cardConfig : CardConfig.values()) {
                // If one build throws, the cards for the earlier constants stay in the list,
                // provided warnOrDie returns.
                cards.add(cardConfig.build(factory));
            }
        } catch (ValidationException | ProcessingException | IOException | CardValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Error generating upnext parent cards", e);
        }
        return cards;
    }

    @Override
    public String toString() {
        return UpNextParentDeck.class.getSimpleName();
    }

    /**
     * Rank rises by 100 per constant (100, 200, 300), and template ids run 127 to 129. Only
     * CONTINUE has isRec false.
     */
    private static enum CardConfig {
        CONTINUE("UP_NEXT_CONTINUE", 100, 127, false),
        EXPLORE("UP_NEXT_EXPLORE", 200, 128, true),
        TRENDING("UP_NEXT_TRENDING", 300, 129, true);

        public final String cardId;
        public final int rank;
        public final int templateId;
        public final boolean isRec;

        private CardConfig(String id, int rank, int templateId, boolean isRec) {
            this.cardId = id;
            this.rank = rank;
            this.templateId = templateId;
            this.isRec = isRec;
        }

        /**
         * This looks up the header by this constant, so CONTINUE gets the continue section string.
         */
        Card build(EmptyTemplateFactory factory) throws ValidationException, ProcessingException, IOException, CardValidationException {
            Card.Builder builder = Utils.emptyHeaderCardBuilder(factory, cardId, "UP_NEXT", rank, templateId,
                    sectionHeaders.get(this));
            if (isRec) {
                // The extra is the Boolean object itself, not a string, and it is added only for
                // recommendation lanes.
                builder.withExtra("IS_RECOMMENDATION_CARD", Boolean.TRUE);
            }
            return builder.build();
        }
    }
}
