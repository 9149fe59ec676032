/*
 * Builds a carousel row for a Template 131 from a fixed row layout and a square item layout, and
 * changes only how the carousel's adapter is made. The inherited createAdapter builds the default
 * adapter, and that result is wrapped in a RecentAppsCarouselAdapter. The template, action
 * executor and scale go to both adapters, while the other binding inputs reach only the default
 * one.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.ViewGroup;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.carousel.RecentAppsCarouselAdapter;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.widget.CarouselRecyclerView;

/**
 * View builder for a Template 131.
 */
final class Template131ViewBuilder
        extends CarouselViewBuilder<CarouselRecyclerView> {

    /**
     * Initializes a view builder for a Template131View.
     *
     * @param parent The parent of the new view.
     */
    Template131ViewBuilder(ViewGroup parent) {
        // The row layout, the item layout and the TEMPLATE_131 carousel properties are fixed here,
        // so the parent is the only value a caller supplies.
        super(parent, R.layout.template_row_recent_apps, R.layout.carousel_square_item_tertiary,
              CarouselProperties.TEMPLATE_131, true);
    }

    @Override
    protected AdapterWrapper createAdapter(Context context, Template template, ActionExecutor actionExecutor, ImageLoader imageLoader,
                                           DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider,
                                           String screenTitle, String screenSubtitle, ImageDimensions imageDimensions, int scale,
                                           ViewHelper helper, ReportableSnapshot reportableSnapshot) {
        // The default wrapper has to be built first because the recent-apps adapter takes it as an
        // argument.
        AdapterWrapper defaultAdapterWrapper = super.createAdapter(context, template, actionExecutor, imageLoader, downloadDataProvider,
                activityBadgeCountProvider, screenTitle, screenSubtitle, imageDimensions, scale, helper, reportableSnapshot);
        // Only context, template, action executor and scale are passed on directly; images,
        // downloads, badges, titles and the snapshot affect the result only through the default
        // wrapper.
        return new RecentAppsCarouselAdapter(context, defaultAdapterWrapper, template, actionExecutor, scale);
    }
}
