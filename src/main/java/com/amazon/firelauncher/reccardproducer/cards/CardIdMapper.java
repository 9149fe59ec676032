package com.amazon.firelauncher.reccardproducer.cards;

import com.amazon.firelauncher.reccardproducer.WidgetInfo;
import com.amazon.kindle.p13n.model.RecommendationsWidget;

import java.util.List;
import java.util.Locale;

/**
 * Builds stable card ids so the same widget maps to the same card across refreshes.
 */
public class CardIdMapper {
    public static final String FOR_YOU_KU_READING_CARD_ID = "KU_READING_FOR_YOU";
    public static final String FOR_YOU_PRIME_READING_CARD_ID = "PRIME_READING_FOR_YOU";
    public static final String FOR_YOU_PRIME_TV_CARD_ID = "PRIME_TV_FOR_YOU";
    public static final String FOR_YOU_PRIME_MOVIES_CARD_ID = "PRIME_MOVIE_FOR_YOU";
    public static final String TTN_CARD_ID = "TRY_THIS_NEXT";
    public static final String FYNF_CARD_ID = "FOR_YOUR_NEW_FIRE";
    public static final String TTN_REF_TAG_PARTIAL = "nxt";
    public static final String FYNF_REF_TAG_PARTIAL = "ntd";
    public static final String KU_READING_REF_TAG_PARTIAL = "fyku";
    public static final String KU_READING_FALLBACK_REF_TAG_PARTIAL = "pku";
    public static final String PRIME_READING_REF_TAG_PARTIAL = "fypr";
    public static final String PRIME_READING_FALLBACK_REF_TAG_PARTIAL = "ppr";
    public static final String PRIME_TV_REF_TAG_PARTIAL = "fypt";
    public static final String PRIME_MOVIE_REF_TAG_PARTIAL = "fypm";
    public static final String BECAUSE_YOU_REF_TAG_PARTIAL = "bcx";

    /**
     * Creates a unique and persistent card ID.
     *
     * @param widget                    The rec widget this card corresponds to.
     * @param category                  The rec widget category, such as "LIBRARY".
     * @param placement                 The widget's placement on the Home screen
     * @param contentsForCard           List of contents in the card
     * @param recommendationWidgetSubtype The widget subtype
     * @return The card ID.
     */
    public static String getCardId(final RecommendationsWidget widget, final String category,
                                   final int placement, final List<String> contentsForCard, final String recommendationWidgetSubtype) {
        // The widget's own partial is used unless the FOR_YOU mapping below replaces it.
        String reftagPartial = widget.getReftagPartial();
        if ("FOR_YOU".equals(category)) {
            // A String switch throws NullPointerException on a null partial. Here it can only be
            // reached for the FOR_YOU category.
            switch (widget.getReftagPartial()) {
                // A partial and its fallback map to the same id, so the card keeps its identity
                // when the widget switches to the fallback source.
                case KU_READING_REF_TAG_PARTIAL:
                case KU_READING_FALLBACK_REF_TAG_PARTIAL:
                    reftagPartial = FOR_YOU_KU_READING_CARD_ID;
                    break;
                case PRIME_READING_REF_TAG_PARTIAL:
                case PRIME_READING_FALLBACK_REF_TAG_PARTIAL:
                    reftagPartial = FOR_YOU_PRIME_READING_CARD_ID;
                    break;
                case PRIME_TV_REF_TAG_PARTIAL:
                    reftagPartial = FOR_YOU_PRIME_TV_CARD_ID;
                    break;
                case PRIME_MOVIE_REF_TAG_PARTIAL:
                    reftagPartial = FOR_YOU_PRIME_MOVIES_CARD_ID;
                    break;
                case TTN_REF_TAG_PARTIAL:
                    reftagPartial = TTN_CARD_ID;
                    break;
                case FYNF_REF_TAG_PARTIAL:
                    reftagPartial = FYNF_CARD_ID;
                    break;
                // Any other FOR_YOU partial keeps the widget's own value.
                default:
                    // For you label on other widgets
            }
        }

        // Placement is left out of this id, so the card keeps its id when the widget moves. Only
        // the first content item chooses the type abbreviation. A null contentsForCard throws
        // here.
        if ("UP_NEXT_REC".equals(category) && !contentsForCard.isEmpty()) {
            // The Up Next Rec widget may have multiple cards per widget.
            // This sets a persistent card ID for each of those cards.
            // So when the card data is updated, if the card is still being shown, the
            // existing card will be updated and will not become a new card.
            return String.format(Locale.US, "REC_CARD.%s.%s.%s.%s",
                    category, recommendationWidgetSubtype, reftagPartial, WidgetInfo
                            .getContentTypeAbbreviation(contentsForCard.get(0)));
        } else if ("LIBRARY".equals(category) && !contentsForCard.isEmpty()) {
            // same as above for Library Rec widgets that own content present on the device.
            return String.format(Locale.US, "REC_CARD.%s.%d.%s.%s",
                    category, placement, reftagPartial, WidgetInfo
                            .getContentTypeAbbreviation(contentsForCard.get(0)));
        } else {
            // For example, category FOR_YOU, placement 2 and partial ntd give
            // "REC_CARD.FOR_YOU.2.FOR_YOUR_NEW_FIRE". UP_NEXT_REC and LIBRARY with no contents
            // also end up here. Locale.US keeps the placement digits in ASCII.
            return String.format(Locale.US, "REC_CARD.%s.%d.%s", category, placement,
                    reftagPartial);
        }
    }
}
