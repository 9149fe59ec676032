/*
 * Builds the recent-apps carousel row for template 130. It reuses the generic carousel builder
 * with the template_row_recent_apps row layout, square tertiary item views and TEMPLATE_130
 * properties. The only change is in createAdapter, which wraps the adapter built by the parent in
 * a RecentAppsCarouselAdapter, so the generic adapter stays the inner layer.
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
 * This is used by template 130
 */
final class Template130ViewBuilder extends CarouselViewBuilder<CarouselRecyclerView> {

    /**
     * Create a new instance of Template130ViewBuilder.
     *
     * @param parent The ViewGroup that will hold the view
     */
    Template130ViewBuilder(ViewGroup parent) {
        super(parent, R.layout.template_row_recent_apps, R.layout.carousel_square_item_tertiary,
                CarouselProperties.TEMPLATE_130, true);
    }

    @Override
    protected AdapterWrapper createAdapter(Context context, Template template,
                                           ActionExecutor actionExecutor, ImageLoader imageLoader,
                                           DownloadDataProvider downloadDataProvider,
                                           ActivityBadgeCountProvider badgeCountProvider,
                                           String metricsId, String templateName, ImageDimensions imageDimensions,
                                           int itemResId, ViewHelper viewHelper, ReportableSnapshot snapshot) {
        // The base adapter is built first, with every argument unchanged. It becomes the inner
        // adapter, and the item layout ID is passed on to the wrapper as well.
        final AdapterWrapper baseAdapter = super.createAdapter(context, template, actionExecutor,
                imageLoader, downloadDataProvider, badgeCountProvider, metricsId, templateName,
                imageDimensions, itemResId, viewHelper, snapshot);
        return new RecentAppsCarouselAdapter(context, baseAdapter, template, actionExecutor, itemResId);
    }
}
