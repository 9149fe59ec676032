/*
 * Playback carousel card built on CarouselViewBuilder: its outer and per-item layouts come from
 * theme attributes with magazine defaults, it uses the playback carousel properties, and its
 * adapter is a PlaybackItemAdapter.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.ViewGroup;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ThemeUtils;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.widget.CarouselRecyclerView;

final class Template88ViewBuilder extends CarouselViewBuilder<CarouselRecyclerView> {
    private static final String TAG = FireLog.getTag(Template88ViewBuilder.class);

    /**
     * Theme attributes template88Layout and template88ItemLayout can replace the two default
     * layouts, and useMagazineLayout is passed straight to the base class.
     */
    Template88ViewBuilder(ViewGroup parent, boolean useMagazineLayout) {
        super(
            parent,
            ThemeUtils.getLayout(
                parent.getContext(),
                R.attr.template88Layout,
                R.layout.template_88_magazine
            ),
            ThemeUtils.getLayout(
                parent.getContext(),
                R.attr.template88ItemLayout,
                R.layout.carousel_playback_item_view_magazine
            ),
            CarouselProperties.TEMPLATE_PLAYBACK_CAROUSEL,
            useMagazineLayout
        );
    }

    @Override
    protected AdapterWrapper createAdapter(
            Context context, Template parent, ActionExecutor actionExecutor,
            ImageLoader imageLoader,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider badgeCountProvider, String attributionPackageName,
            String requestRopName, ImageDimensions imageSize, int notificationID, ViewHelper helper,
            ReportableSnapshot snapshot) {
        // The image loader and image size are not passed on; the adapter receives this builder's
        // TAG along with the other arguments.
        return new PlaybackItemAdapter(context, parent, actionExecutor,
            downloadDataProvider, badgeCountProvider, attributionPackageName, requestRopName,
            notificationID, helper, snapshot, TAG);
    }
}
