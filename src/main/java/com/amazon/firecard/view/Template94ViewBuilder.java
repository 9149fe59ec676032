/*
 * Builds the Template 94 carousel from theme-resolved layouts and a standard adapter, and strips
 * the prime state from every cover it binds. createAdapter creates a DefaultAdapter and wraps it
 * in the private Adapter. The wrapper lets the delegate bind each holder first, then removes the
 * prime state from that holder's cover state container.
 */
package com.amazon.firecard.view;

import amazon.fluid.widget.SmallCoverStateContainer;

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
import com.amazon.firecard.view.utils.ThemeUtils;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.widget.CarouselRecyclerView;

/**
 * ViewBuilder for Template 94.
 */
final class Template94ViewBuilder extends CarouselViewBuilder<CarouselRecyclerView> {
    /**
     * Root and item layouts come from the template94Layout and template94ItemLayout theme
     * attributes through ThemeUtils, each paired with a magazine layout resource.
     */
    Template94ViewBuilder(final ViewGroup parent) {
        super(parent,
              ThemeUtils.getLayout(parent.getContext(), R.attr.template94Layout, R.layout.template_94_magazine),
              ThemeUtils.getLayout(parent.getContext(), R.attr.template94ItemLayout, R.layout.template_94_item_view_magazine),
              CarouselProperties.TEMPLATE_94);
    }

    @Override
    protected AdapterWrapper createAdapter(Context context,
                                           Template template,
                                           ActionExecutor executor,
                                           ImageLoader imageLoader,
                                           DownloadDataProvider downloadDataProvider,
                                           ActivityBadgeCountProvider activityBadgeCountProvider,
                                           String titleTypeface,
                                           String colorTheme,
                                           ImageDimensions iconDimensions,
                                           int layoutResId,
                                           ViewHelper helper,
                                           ReportableSnapshot reportableSnapshot) {
        // The DefaultAdapter receives every argument unchanged, including the item layout resolved
        // in the constructor.
        DefaultAdapter adapter = new DefaultAdapter(context,
                                                    template,
                                                    executor,
                                                    imageLoader,
                                                    downloadDataProvider,
                                                    activityBadgeCountProvider,
                                                    titleTypeface,
                                                    colorTheme,
                                                    iconDimensions,
                                                    layoutResId,
                                                    helper,
                                                    reportableSnapshot);
        return new Adapter(adapter);
    }

    /**
     * A delegating wrapper whose only change is in onBindViewHolder; everything else goes to the
     * base adapter through BaseAdapterWrapper.
     */
    private static final class Adapter extends BaseAdapterWrapper {
        Adapter(final AdapterWrapper adapter) {
            super(adapter);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int itemPosition, final int scrollDirection) {
            // The delegate binds first, so the prime state is removed from the cover as the base
            // binding left it.
            base.onBindViewHolder(holder, itemPosition, scrollDirection);
            // The cast assumes the base adapter creates ViewHolder instances that carry a
            // coverHolderFrame.
            ViewHolder viewHolder = (ViewHolder) holder;
            SmallCoverStateContainer coverHolder = viewHolder.coverHolderFrame.getSmallCoverStateContainer();
            // The state to remove comes from the container's own state factory, so it is the same
            // kind of state the container uses.
            coverHolder.removeState(coverHolder.getStateFactory().getPrimeState());
        }
    }
}
