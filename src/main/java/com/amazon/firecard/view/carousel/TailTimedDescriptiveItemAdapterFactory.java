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
 * Factory to create a TailItemCarouselAdapter carousel with TimedDescriptiveCarouselAdapter items.
 */
public class TailTimedDescriptiveItemAdapterFactory implements CarouselViewBuilder.AdapterFactory {
    /**
     * Factory method for creating a adapter with the supporting TimedDescriptiveCarouselAdapter items.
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
            String imageSubstFormat, ImageDimensions imageSize, int itemLayout,
            ViewHelper viewHelper, ReportableSnapshot reportableSnapshot) {
        // The innermost adapter binds the common item content. Both wrappers call into it.
        CarouselViewBuilder.DefaultAdapter underlyingAdapter =
                new CarouselViewBuilder.DefaultAdapter(context, template, actionExecutor, imageLoader, downloadDataProvider,
                        activityBadgeCountProvider, imageSubstPrefix, imageSubstFormat, imageSize,
                        itemLayout, viewHelper, reportableSnapshot);
        // This layer replaces the item count with template.getItemCount() and creates the timed
        // holders. After the base binds, it overlays the time, duration and accessibility text.
        TimedDescriptiveCarouselAdapter timedDescriptiveCarouselAdapter = new TimedDescriptiveCarouselAdapter(
                underlyingAdapter, template, viewHelper, itemLayout);
        // The tail wrapper must be outermost. It intercepts the tail position in binding and
        // recycling, so the timed layer's casts to TimedDescriptiveCarouselViewHolder never see
        // the tail's bare holder. Its item cap is applied to the timed layer's template-based
        // count.
        return new TailItemCarouselAdapter(timedDescriptiveCarouselAdapter, template,
                viewHelper);
    }
}
