/*
 * Chooses a row view builder for a For You Library row from its numeric template id and whether it
 * is the primary row. One template id is checked before the row type and gets a text-only builder
 * for both kinds of row. Every other id goes to the primary or secondary switch, which builds a
 * new builder with the layouts and CarouselProperties for that id. Ids those switches do not list
 * fall back to LibraryRowViewBuilderFactory. There is no shared state: each call creates a new
 * builder and a new item adapter factory.
 */
package com.amazon.firecard.view.foryoulibrary;

import android.view.ViewGroup;

import com.amazon.firecard.view.ContinuePrimaryRowViewBuilder;
import com.amazon.firecard.view.ContinueSecondaryRowViewBuilder;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.Template131PrimaryRowViewBuilder;
import com.amazon.firecard.view.Template131SecondaryRowViewBuilder;
import com.amazon.firecard.view.TextOnlyTemplateViewBuilder;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.carousel.TailBrandedItemAdapterFactory;
import com.amazon.firecard.view.carousel.TailItemAdapterFactory;
import com.amazon.firecard.view.library.BaseSectionViewBuilder;
import com.amazon.firecard.view.library.ExpansionStateResponder;
import com.amazon.firecard.view.library.LibraryRowViewBuilder;
import com.amazon.firecard.view.library.LibraryRowViewBuilderFactory;
import com.amazon.firecard.view.library.PrimaryRowViewBuilder;
import com.amazon.firecard.view.library.SecondaryRowViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;

/**
 * The view builder factory for Fyl
 */
public class FylRowViewBuilderFactory {

    /**
     * Checking the template id first means a 142 row never reaches the primary or secondary
     * switches, whatever its row type.
     */
    public static ViewBuilder getViewBuilder(int templateId, ViewGroup parent,
                                             ExpansionStateResponder.State expansionState,
                                             BaseSectionViewBuilder.RowType rowType) {
        // Template 142 is a text-only row
        if (templateId == 142) {
            return new TextOnlyTemplateViewBuilder(parent);
        }

        // The row type is compared by identity with PRIMARY, so every other value, including null,
        // is built as a secondary row.
        if (rowType == BaseSectionViewBuilder.RowType.PRIMARY) {
            return getPrimaryViewBuilder(templateId, parent, expansionState);
        } else {
            return getSecondaryViewBuilder(templateId, parent, expansionState);
        }
    }

    /**
     * Primary rows differ from secondary rows in the builder class used and, for template 131, in
     * the item layout.
     */
    protected static LibraryRowViewBuilder getPrimaryViewBuilder(
            final int templateId,
            final ViewGroup parent,
            final ExpansionStateResponder.State expansionState) {
        switch (templateId) {
            // Cases 136 to 139 share the row layout template_row_fyl_library and
            // TailItemAdapterFactory and differ only in item layout and CarouselProperties entry.
            // For example, 138 gives a PrimaryRowViewBuilder with
            // carousel_square_2l_item_fyl_primary and TEMPLATE_138.
            case 136:
                return new PrimaryRowViewBuilder(
                        parent,
                        R.layout.template_row_fyl_library,
                        R.layout.carousel_square_1l_item_fyl_primary,
                        CarouselProperties.TEMPLATE_136,
                        new TailItemAdapterFactory(),
                        expansionState);
            case 137:
                return new PrimaryRowViewBuilder(
                        parent,
                        R.layout.template_row_fyl_library,
                        R.layout.carousel_square_3l_wrapping_item_fyl_primary,
                        CarouselProperties.TEMPLATE_137,
                        new TailItemAdapterFactory(),
                        expansionState);
            case 138:
                return new PrimaryRowViewBuilder(
                        parent,
                        R.layout.template_row_fyl_library,
                        R.layout.carousel_square_2l_item_fyl_primary,
                        CarouselProperties.TEMPLATE_138,
                        new TailItemAdapterFactory(),
                        expansionState);
            case 139:
                return new PrimaryRowViewBuilder(
                        parent,
                        R.layout.template_row_fyl_library,
                        R.layout.carousel_square_item_fyl_secondary,
                        CarouselProperties.TEMPLATE_139,
                        new TailItemAdapterFactory(),
                        expansionState);
            // Template 140 uses the same row layout as 136 to 139 but takes
            // TailBrandedItemAdapterFactory for its items.
            case 140:
                return new PrimaryRowViewBuilder(
                        parent,
                        R.layout.template_row_fyl_library,
                        R.layout.carousel_tall_branded_item_fyl_primary,
                        CarouselProperties.TEMPLATE_140,
                        new TailBrandedItemAdapterFactory(),
                        expansionState);

            // The Continue builders take no row layout, only an item layout, CarouselProperties
            // and an adapter factory; 88 and 141 differ in item layout and properties entry.
            case 88:
                return new ContinuePrimaryRowViewBuilder(
                        parent,
                        R.layout.carousel_playback_item_view_primary_large,
                        CarouselProperties.TEMPLATE_PLAYBACK_CAROUSEL,
                        new TailItemAdapterFactory(),
                        expansionState);

            case 141:
                return new ContinuePrimaryRowViewBuilder(
                        parent,
                        R.layout.carousel_playback_item_view_secondary_medium,
                        CarouselProperties.TEMPLATE_PLAYBACK_CAROUSEL_141,
                        new TailItemAdapterFactory(),
                        expansionState);

            // Template 102 appears only in this primary switch and uses the non-FYL
            // template_row_library layout. A secondary row with id 102 falls through to
            // LibraryRowViewBuilderFactory.
            case 102:
                return new PrimaryRowViewBuilder(
                        parent,
                        R.layout.template_row_library,
                        R.layout.carousel_tall_branded_item_primary,
                        CarouselProperties.TEMPLATE_102,
                        new TailBrandedItemAdapterFactory(),
                        expansionState);
            // Template131PrimaryRowViewBuilder takes no CarouselProperties argument, only an item
            // layout, adapter factory and expansion state.
            case 131:
                return new Template131PrimaryRowViewBuilder(
                        parent,
                        R.layout.carousel_square_item_secondary,
                        new TailItemAdapterFactory(),
                        expansionState);
            // Unlisted ids, for example 120, go to the general library factory, so what happens
            // for an unknown id depends on that factory.
            default:
                return LibraryRowViewBuilderFactory.getPrimaryViewBuilder(templateId, parent, expansionState);
        }
    }

    /**
     * This mirrors the primary switch with secondary builder classes. It has no 102 case and uses
     * a different item layout for 131.
     */
    static LibraryRowViewBuilder getSecondaryViewBuilder(
            final int templateId,
            final ViewGroup parent,
            final ExpansionStateResponder.State expansionState) {
        switch (templateId) {

            // Cases 136 to 140 pass the same layouts, CarouselProperties and adapter factories as
            // the primary switch. A layout change made in only one switch makes primary and
            // secondary rows of the same template look different.
            case 136:
                return new SecondaryRowViewBuilder(
                        parent,
                        R.layout.template_row_fyl_library,
                        R.layout.carousel_square_1l_item_fyl_primary,
                        CarouselProperties.TEMPLATE_136,
                        new TailItemAdapterFactory(),
                        expansionState);
            case 137:
                return new SecondaryRowViewBuilder(
                        parent,
                        R.layout.template_row_fyl_library,
                        R.layout.carousel_square_3l_wrapping_item_fyl_primary,
                        CarouselProperties.TEMPLATE_137,
                        new TailItemAdapterFactory(),
                        expansionState);
            case 138:
                return new SecondaryRowViewBuilder(
                        parent,
                        R.layout.template_row_fyl_library,
                        R.layout.carousel_square_2l_item_fyl_primary,
                        CarouselProperties.TEMPLATE_138,
                        new TailItemAdapterFactory(),
                        expansionState);
            case 139:
                return new SecondaryRowViewBuilder(
                        parent,
                        R.layout.template_row_fyl_library,
                        R.layout.carousel_square_item_fyl_secondary,
                        CarouselProperties.TEMPLATE_139,
                        new TailItemAdapterFactory(),
                        expansionState);
            case 140:
                return new SecondaryRowViewBuilder(
                        parent,
                        R.layout.template_row_fyl_library,
                        R.layout.carousel_tall_branded_item_fyl_primary,
                        CarouselProperties.TEMPLATE_140,
                        new TailBrandedItemAdapterFactory(),
                        expansionState);

            // Cases 88 and 141 match the primary switch except that
            // ContinueSecondaryRowViewBuilder is used.
            case 88:
                return new ContinueSecondaryRowViewBuilder(
                        parent,
                        R.layout.carousel_playback_item_view_primary_large,
                        CarouselProperties.TEMPLATE_PLAYBACK_CAROUSEL,
                        new TailItemAdapterFactory(),
                        expansionState);
            case 141:
                return new ContinueSecondaryRowViewBuilder(
                        parent,
                        R.layout.carousel_playback_item_view_secondary_medium,
                        CarouselProperties.TEMPLATE_PLAYBACK_CAROUSEL_141,
                        new TailItemAdapterFactory(),
                        expansionState);
            // Unlike the primary case, which uses carousel_square_item_secondary, the secondary
            // 131 row uses carousel_square_item_small.
            case 131:
                return new Template131SecondaryRowViewBuilder(
                        parent,
                        R.layout.carousel_square_item_small,
                        new TailItemAdapterFactory(),
                        expansionState);
            // Besides unlisted ids, template 102 ends up here for secondary rows, because this
            // switch has no case for it.
            default:
                return LibraryRowViewBuilderFactory.getSecondaryViewBuilder(templateId, parent, expansionState);
        }
    }

}
