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
 * Factory to create a AdapterWrapper with tail item which supports Icon type items.
 */
public class TailIconItemAdapterFactory implements CarouselViewBuilder.AdapterFactory {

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
        // The imageSize argument is not used here: icon items always get
        // LIBRARY_SILK_ROW_ICON_IMAGE, so a caller's size has no effect. downloadDataProvider,
        // activityBadgeCountProvider and the image substitution prefix and format are not passed
        // on either. The tail wrapper caps the icons at TailItemCarouselAdapter.ITEM_LIMIT and
        // adds the tail item only when the template supplies a tail action.
        return new TailItemCarouselAdapter(
                new IconItemCarouselAdapter(
                        context, template, imageLoader, actionExecutor,
                        ImageDimensions.LIBRARY_SILK_ROW_ICON_IMAGE, itemLayout, viewHelper, reportableSnapshot),
                template, viewHelper);
    }
}
