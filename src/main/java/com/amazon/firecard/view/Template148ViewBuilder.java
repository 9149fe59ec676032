/*
 * Builds an offers carousel whose items bind just as default carousel items do, except that focus
 * is removed from each item's primary text view after binding. createAdapter builds a
 * DefaultAdapter directly rather than through the base createAdapter, and wraps it in Adapter,
 * which always delegates binding first.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;
import com.amazon.firecard.view.widget.CarouselRecyclerView;

public class Template148ViewBuilder extends CarouselViewBuilder<CarouselRecyclerView> {

    /**
     * Package-private constructor that passes the outer layout, the offers card layout and the
     * TEMPLATE_148 properties to the base builder.
     */
    Template148ViewBuilder(ViewGroup parent, boolean isAccessibilityEnabled) {
        super(parent, R.layout.template_148, R.layout.carousel_offers_item_view,
                CarouselProperties.TEMPLATE_148, isAccessibilityEnabled);
    }

    @Override
    protected AdapterWrapper createAdapter(Context context,
                                           Template template,
                                           ActionExecutor actionExecutor,
                                           ImageLoader imageLoader,
                                           DownloadDataProvider downloadDataProvider,
                                           ActivityBadgeCountProvider badgeCountProvider,
                                           String pfm,
                                           String placeholderId,
                                           ImageDimensions imageDimensions,
                                           int viewType,
                                           ViewHelper helper,
                                           ReportableSnapshot snapshot) {
        // Every argument goes straight to DefaultAdapter, so data, images, actions and sizing are
        // handled exactly as in the default carousel.
        final DefaultAdapter adapter = new DefaultAdapter(context, template, actionExecutor, imageLoader,
                downloadDataProvider, badgeCountProvider, pfm, placeholderId, imageDimensions, viewType, helper,
                snapshot);
        return new Adapter(adapter);
    }

    static final class Adapter extends BaseAdapterWrapper {

        Adapter(AdapterWrapper base) {
            super(base);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
            // Delegating first means the focus change is applied after the default bind and is not
            // overwritten by it. The cast assumes the base adapter created a
            // CarouselViewBuilder.ViewHolder.
            base.onBindViewHolder(holder, position, viewType);
            ViewUtils.removeChildViewFocus(((CarouselViewBuilder.ViewHolder) holder).primaryTextView);
        }
    }
}
