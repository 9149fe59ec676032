/*
 * Maps a numeric template id and a row type to a LibraryRowViewBuilder set up for that template.
 * getViewBuilder picks one of two parallel switches: one for a card's first (primary) row, one for
 * every later (secondary) row. Each case pairs the shared row layout template_row_library with an
 * item layout, a CarouselProperties constant and an adapter factory for that template. The
 * caller's parent and expansion state are passed through unchanged. Ids without a case are
 * reported through RuntimeUtils.warnOrDie and yield null.
 */
package com.amazon.firecard.view.library;

import android.view.ViewGroup;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.carousel.TailBrandedItemAdapterFactory;
import com.amazon.firecard.view.carousel.TailIconItemAdapterFactory;
import com.amazon.firecard.view.carousel.TailItemAdapterFactory;
import com.amazon.firecard.view.utils.CarouselProperties;

/**
 * Holds only static members. Every call creates a new builder and a new adapter factory, so
 * nothing is cached or shared between rows.
 */
public final class LibraryRowViewBuilderFactory {
    /**
     * Log tag passed to RuntimeUtils.warnOrDie when a template id has no matching case.
     */
    public static final String TAG = FireLog.getTag(LibraryRowViewBuilderFactory.class);

    /**
     * Entry point used by RowAdapter.getViewBuilder. The argument order here is (templateId,
     * parent, state, rowType), while RowAdapter's wrapper takes parent first, so the two must be
     * kept in step when either signature changes.
     */
    public static LibraryRowViewBuilder getViewBuilder(final int templateId,
                                                       final ViewGroup parent,
                                                       final ExpansionStateResponder.State state,
                                                       final BaseSectionViewBuilder.RowType rowType) {
        // Only PRIMARY selects the primary table. SECONDARY and any other value, including null,
        // fall through to the secondary table. RowAdapter sends PRIMARY for position 0 and
        // SECONDARY for every later position.
        return (rowType == BaseSectionViewBuilder.RowType.PRIMARY)
                ? getPrimaryViewBuilder(templateId, parent, state)
                : getSecondaryViewBuilder(templateId, parent, state);
    }

    /**
     * Builds the builder for a card's top row. Every case except 107 returns a
     * PrimaryRowViewBuilder, which owns the collapsible subheader. The state argument decides
     * whether that subheader starts hidden.
     */
    public static LibraryRowViewBuilder getPrimaryViewBuilder(final int templateId,
                                                              final ViewGroup parent,
                                                              final ExpansionStateResponder.State state) {
        // The case ids cover 97 to 99 and 102 to 111. Ids 100 and 101, and anything outside that
        // range, land in default.
        switch (templateId) {
            // Adapter factory choice in this table: TailBrandedItemAdapterFactory for 102,
            // TailIconItemAdapterFactory for 103 and 108, and TailItemAdapterFactory for every
            // other case except 107, which passes none.
            case 97:
                return new PrimaryRowViewBuilder(parent,
                                                 R.layout.template_row_library,
                                                 R.layout.carousel_square_item_primary,
                                                 CarouselProperties.TEMPLATE_97,
                                                 new TailItemAdapterFactory(),
                                                 state);
            // Templates 98 and 106 share the three-line wrapping item layout in the primary row
            // but keep separate CarouselProperties. In the secondary table, 98 switches to the
            // two-line wrapping layout while 106 keeps the three-line one.
            case 98:
                return new PrimaryRowViewBuilder(parent,
                                                 R.layout.template_row_library,
                                                 R.layout.carousel_square_3l_wrapping_item,
                                                 CarouselProperties.TEMPLATE_98,
                                                 new TailItemAdapterFactory(),
                                                 state);
            case 99:
                return new PrimaryRowViewBuilder(parent,
                                                 R.layout.template_row_library,
                                                 R.layout.carousel_square_1l_item_primary,
                                                 CarouselProperties.TEMPLATE_99,
                                                 new TailItemAdapterFactory(),
                                                 state);
            // Template 102 is the only one using TailBrandedItemAdapterFactory, in both tables,
            // each time paired with a tall branded item layout.
            case 102:
                return new PrimaryRowViewBuilder(parent,
                                                 R.layout.template_row_library,
                                                 R.layout.carousel_tall_branded_item_primary,
                                                 CarouselProperties.TEMPLATE_102,
                                                 new TailBrandedItemAdapterFactory(),
                                                 state);
            // Template 103 uses icon_item_descriptive_view for both row types, so its primary and
            // secondary rows differ only in builder class.
            case 103:
                return new PrimaryRowViewBuilder(parent,
                                                 R.layout.template_row_library,
                                                 R.layout.icon_item_descriptive_view,
                                                 CarouselProperties.TEMPLATE_103,
                                                 new TailIconItemAdapterFactory(),
                                                 state);
            case 104:
                return new PrimaryRowViewBuilder(parent,
                                                 R.layout.template_row_library,
                                                 R.layout.carousel_tall_item_primary,
                                                 CarouselProperties.TEMPLATE_104,
                                                 new TailItemAdapterFactory(),
                                                 state);
            case 105:
                return new PrimaryRowViewBuilder(parent,
                                                 R.layout.template_row_library,
                                                 R.layout.carousel_round_image_item_primary,
                                                 CarouselProperties.TEMPLATE_105,
                                                 new TailItemAdapterFactory(),
                                                 state);
            case 106:
                return new PrimaryRowViewBuilder(parent,
                                                 R.layout.template_row_library,
                                                 R.layout.carousel_square_3l_wrapping_item,
                                                 CarouselProperties.TEMPLATE_106,
                                                 new TailItemAdapterFactory(),
                                                 state);
            // The only case that returns a different builder class. Template107ViewBuilder takes
            // neither a CarouselProperties nor an adapter factory argument here.
            case 107:
                return new Template107ViewBuilder(parent,
                                                  R.layout.template_row_library,
                                                  R.layout.carousel_timed_headline_item,
                                                  state);
            case 108:
                return new PrimaryRowViewBuilder(parent,
                                                 R.layout.template_row_library,
                                                 R.layout.icon_item_primary,
                                                 CarouselProperties.TEMPLATE_108,
                                                 new TailIconItemAdapterFactory(),
                                                 state);
            case 109:
                return new PrimaryRowViewBuilder(parent,
                                                 R.layout.template_row_library,
                                                 R.layout.carousel_square_2l_item_primary,
                                                 CarouselProperties.TEMPLATE_109,
                                                 new TailItemAdapterFactory(),
                                                 state);
            case 110:
                return new PrimaryRowViewBuilder(parent,
                                                 R.layout.template_row_library,
                                                 R.layout.carousel_square_1l_item_primary,
                                                 CarouselProperties.TEMPLATE_110,
                                                 new TailItemAdapterFactory(),
                                                 state);
            case 111:
                return new PrimaryRowViewBuilder(parent,
                                                 R.layout.template_row_library,
                                                 R.layout.carousel_square_text_overlay_item,
                                                 CarouselProperties.TEMPLATE_111,
                                                 new TailItemAdapterFactory(),
                                                 state);
            // An unknown id such as 100 is logged with the id, the state and the row type. The row
            // type in the message is the constant PRIMARY, not a parameter, because this method
            // serves only primary rows.
            default:
                RuntimeUtils.warnOrDie(TAG, String.format("Cannot build unsupported template: templateId(%d) state(%s) rowType(%s)",
                                             templateId,
                                             state,
                                             BaseSectionViewBuilder.RowType.PRIMARY));
                // Reached only when warnOrDie returns instead of throwing; the caller then
                // receives null instead of a builder.
                return null;
        }
    }

    /**
     * Builds the builder for every row after the first. Every case returns a
     * SecondaryRowViewBuilder. Eight of the thirteen cases (97, 99, 102, 104, 105, 107, 108 and
     * 109) use an item layout whose name ends in _secondary.
     */
    public static LibraryRowViewBuilder getSecondaryViewBuilder(int templateId,
                                                                ViewGroup parent,
                                                                final ExpansionStateResponder.State state) {
        switch (templateId) {
            case 97:
                return new SecondaryRowViewBuilder(parent,
                                                   R.layout.template_row_library,
                                                   R.layout.carousel_square_item_secondary,
                                                   CarouselProperties.TEMPLATE_97,
                                                   new TailItemAdapterFactory(),
                                                   state);
            // Secondary rows of 98 use the two-line wrapping layout, one line shorter than the
            // three-line layout of its primary row.
            case 98:
                return new SecondaryRowViewBuilder(parent,
                                                   R.layout.template_row_library,
                                                   R.layout.carousel_square_2l_wrapping_item,
                                                   CarouselProperties.TEMPLATE_98,
                                                   new TailItemAdapterFactory(),
                                                   state);
            case 99:
                return new SecondaryRowViewBuilder(parent,
                                                   R.layout.template_row_library,
                                                   R.layout.carousel_square_1l_item_secondary,
                                                   CarouselProperties.TEMPLATE_99,
                                                   new TailItemAdapterFactory(),
                                                   state);
            case 102:
                return new SecondaryRowViewBuilder(parent,
                                                   R.layout.template_row_library,
                                                   R.layout.carousel_tall_branded_item_secondary,
                                                   CarouselProperties.TEMPLATE_102,
                                                   new TailBrandedItemAdapterFactory(),
                                                   state);
            case 103:
                return new SecondaryRowViewBuilder(parent,
                                                   R.layout.template_row_library,
                                                   R.layout.icon_item_descriptive_view,
                                                   CarouselProperties.TEMPLATE_103,
                                                   new TailIconItemAdapterFactory(),
                                                   state);
            case 104:
                return new SecondaryRowViewBuilder(parent,
                                                   R.layout.template_row_library,
                                                   R.layout.carousel_tall_item_secondary,
                                                   CarouselProperties.TEMPLATE_104,
                                                   new TailItemAdapterFactory(),
                                                   state);
            case 105:
                return new SecondaryRowViewBuilder(parent,
                                                   R.layout.template_row_library,
                                                   R.layout.carousel_round_image_item_secondary,
                                                   CarouselProperties.TEMPLATE_105,
                                                   new TailItemAdapterFactory(),
                                                   state);
            case 106:
                return new SecondaryRowViewBuilder(parent,
                                                   R.layout.template_row_library,
                                                   R.layout.carousel_square_3l_wrapping_item,
                                                   CarouselProperties.TEMPLATE_106,
                                                   new TailItemAdapterFactory(),
                                                   state);
            // Template 107 has no dedicated secondary builder. Its later rows are built exactly
            // like template 105's: round image item layout, TEMPLATE_105 properties and
            // TailItemAdapterFactory.
            case 107:
                return new SecondaryRowViewBuilder(parent,
                                                   R.layout.template_row_library,
                                                   R.layout.carousel_round_image_item_secondary,
                                                   CarouselProperties.TEMPLATE_105,
                                                   new TailItemAdapterFactory(),
                                                   state);
            case 108:
                return new SecondaryRowViewBuilder(parent,
                                                   R.layout.template_row_library,
                                                   R.layout.icon_item_secondary,
                                                   CarouselProperties.TEMPLATE_108,
                                                   new TailIconItemAdapterFactory(),
                                                   state);
            case 109:
                return new SecondaryRowViewBuilder(parent,
                                                   R.layout.template_row_library,
                                                   R.layout.carousel_square_2l_item_secondary,
                                                   CarouselProperties.TEMPLATE_109,
                                                   new TailItemAdapterFactory(),
                                                   state);
            // Secondary rows of 110 use the tertiary square layout. Its primary row shares
            // carousel_square_1l_item_primary with template 99.
            case 110:
                return new SecondaryRowViewBuilder(parent,
                                                   R.layout.template_row_library,
                                                   R.layout.carousel_square_item_tertiary,
                                                   CarouselProperties.TEMPLATE_110,
                                                   new TailItemAdapterFactory(),
                                                   state);
            // Template 111 uses the text overlay layout for both row types.
            case 111:
                return new SecondaryRowViewBuilder(parent,
                                                   R.layout.template_row_library,
                                                   R.layout.carousel_square_text_overlay_item,
                                                   CarouselProperties.TEMPLATE_111,
                                                   new TailItemAdapterFactory(),
                                                   state);
            // Same reporting as the primary table, but with SECONDARY in the message. Ids 100, 101
            // and anything outside 97 to 111 end here.
            default:
                RuntimeUtils.warnOrDie(TAG, String.format("Cannot build unsupported template: templateId(%d) state(%s) rowType(%s)",
                                             templateId,
                                             state,
                                             BaseSectionViewBuilder.RowType.SECONDARY));
                return null;
        }
    }
}
