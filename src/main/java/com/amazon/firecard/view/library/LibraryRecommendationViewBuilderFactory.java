/*
 * Maps a library recommendation template id to the layout used for each item in its row. That
 * layout is then wrapped in a section row builder that uses the same for-you row layout for every
 * template.
 */
package com.amazon.firecard.view.library;

import android.view.ViewGroup;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.NullViewBuilder;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.foryoulibrary.SectionRowViewBuilder;

/**
 * Builders for the library recommendation rows (templates 112 to 118): single carousel rows of
 * library-style items, shown outside a library section.
 */
public final class LibraryRecommendationViewBuilderFactory {
    private static final String TAG = FireLog.getTag(LibraryRecommendationViewBuilderFactory.class);

    private LibraryRecommendationViewBuilderFactory() {
    }

    public static ViewBuilder getViewBuilder(final int templateId, final ViewGroup parent) {
        final int itemLayout;
        // Only the item layout differs between these templates, so supporting another template
        // means adding a case that assigns itemLayout.
        switch (templateId) {
            case 112: itemLayout = R.layout.carousel_square_item_primary; break;
            case 113: itemLayout = R.layout.carousel_square_2l_item_primary; break;
            case 114: itemLayout = R.layout.carousel_tall_item_primary; break;
            case 115: itemLayout = R.layout.carousel_square_1l_item_primary; break;
            case 116: itemLayout = R.layout.icon_item_descriptive_view; break;
            case 117: itemLayout = R.layout.carousel_square_3l_wrapping_item; break;
            case 118: itemLayout = R.layout.carousel_round_image_item_primary; break;
            default:
                // If warnOrDie returns for an unknown id, the caller still gets a builder for the
                // same parent, a NullViewBuilder, rather than null.
                RuntimeUtils.warnOrDie(TAG, "Unsupported library recommendation template " + templateId);
                return new NullViewBuilder(parent);
        }
        return new SectionRowViewBuilder(parent, R.layout.template_row_for_you, itemLayout, templateId, null);
    }
}
