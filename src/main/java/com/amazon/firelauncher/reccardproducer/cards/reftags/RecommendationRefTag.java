package com.amazon.firelauncher.reccardproducer.cards.reftags;

/**
 * A reference tag that uses the position of the recommendation in the deck for proper analytics
 * according to pd_mgz_category_contentType_itemPosition
 */
public class RecommendationRefTag extends FormattedRefTag {
    public RecommendationRefTag(String category, String contentType, int itemPosition) {
        // For example, ("books", "ebook", 3) gives "pd_mgz_books_ebook_3".
        super("pd_mgz_%s_%s_%d", category, contentType, itemPosition);
    }
}
