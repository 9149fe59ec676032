package com.amazon.firecard.view.carousel;

import android.content.Context;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * Factory to create a AdapterWrapper with tail item support.
 */
public class TailItemAdapterFactory implements CarouselViewBuilder.AdapterFactory {

    /**
     * Factory method for creating the adapter to be used in the carousel built by this instance of
     * {@link CarouselViewBuilder}. See {@link CarouselViewBuilder.AdapterWrapper} for more details
     *
     * @param context {@link Context} object
     * @param template {@link Template} object
     * @param actionExecutor {@link ActionExecutor} object
     * @param imageLoader {@link ImageLoader} object
     * @param downloadDataProvider {@link DownloadDataProvider} object
     * @param activityBadgeCountProvider {@link ActivityBadgeCountProvider} object
     * @param imageSubstPrefix Prefix to be prepended to substitutable image urls
     * @param imageSubstFormat Format of substitution parameter in substitutable image urls
     * @param imageSize Size of the image to be shown in the carousel items
     * @param itemLayout Layout used by the each item in the carousel
     * @param viewHelper {@link ViewHelper} object
     * @param reportableSnapshot {@link ReportableSnapshot} object
     * @return An instance of {@link CarouselViewBuilder.AdapterWrapper} which wraps the adapter
     * which is used by recyclerView in the carousel
     */
    @Override
    public CarouselViewBuilder.AdapterWrapper createAdapter(Context context,
            Template template, ActionExecutor actionExecutor, ImageLoader imageLoader,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider, String imageSubstPrefix,
            String imageSubstFormat, ImageDimensions imageSize,
            int itemLayout, ViewHelper viewHelper,
            ReportableSnapshot reportableSnapshot) {
        // All arguments go to the plain default adapter, which creates and binds the regular
        // items. It knows nothing about the tail item.
        CarouselViewBuilder.DefaultAdapter underlyingAdapter =
                new CarouselViewBuilder.DefaultAdapter(context, template, actionExecutor, imageLoader,
                        downloadDataProvider, activityBadgeCountProvider,
                        imageSubstPrefix, imageSubstFormat, imageSize, itemLayout, viewHelper,
                        reportableSnapshot);

        // The wrapper caps the visible items at ITEM_LIMIT and adds one tail item at the end. It
        // does so only if the template is a TailActionDisplay with a non-null tail action and the
        // base has more than ITEM_LIMIT items.
        return new TailItemCarouselAdapter(underlyingAdapter, template, viewHelper);
    }
}
