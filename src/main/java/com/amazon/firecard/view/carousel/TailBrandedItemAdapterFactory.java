/*
 * Builds a three-layer adapter chain for a template and returns the outermost layer. A
 * DefaultAdapter produces the template's items, a BrandedItemCarouselAdapter wraps it, and a
 * TailItemCarouselAdapter wraps that. Each call creates a fresh chain, and no adapter is shared
 * between calls.
 */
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
 * Creates a default adapter wrapped in a branded item adapter and a tail item adapter.
 */
public class TailBrandedItemAdapterFactory implements CarouselViewBuilder.AdapterFactory {

    @Override
    public CarouselViewBuilder.AdapterWrapper createAdapter(final Context context,
                                        final Template template,
                                        final ActionExecutor actionExecutor,
                                        final ImageLoader imageLoader,
                                        final DownloadDataProvider downloadDataProvider,
                                        final ActivityBadgeCountProvider activityBadgeCountProvider,
                                        final String tagName,
                                        final String pageId,
                                        final ImageDimensions dimensions,
                                        final int layoutId,
                                        final ViewHelper viewHelper,
                                        final ReportableSnapshot reportableSnapshot) {
        // Innermost layer, which receives every factory argument unchanged.
        final CarouselViewBuilder.DefaultAdapter defaultAdapter = new CarouselViewBuilder.DefaultAdapter(context,
                                                                                     template,
                                                                                     actionExecutor,
                                                                                     imageLoader,
                                                                                     downloadDataProvider,
                                                                                     activityBadgeCountProvider,
                                                                                     tagName,
                                                                                     pageId,
                                                                                     dimensions,
                                                                                     layoutId,
                                                                                     viewHelper,
                                                                                     reportableSnapshot);

        // The branding layer reuses the same layout id as the default adapter.
        final BrandedItemCarouselAdapter brandedAdapter = new BrandedItemCarouselAdapter(defaultAdapter, template, layoutId);

        // The tail layer is outermost and is the only layer returned, so the caller reaches the
        // branded and default adapters only through it.
        final CarouselViewBuilder.AdapterWrapper tailedItemAdapter = new TailItemCarouselAdapter(brandedAdapter, template, viewHelper);
        return tailedItemAdapter;
    }
}
