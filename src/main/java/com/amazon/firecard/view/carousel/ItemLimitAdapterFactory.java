package com.amazon.firecard.view.carousel;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * This class represents an extension to the AdapterFactory to allow hard limits on the number of
 * items set on the adapter.  It allows developers to set hard-limits on the number of carousel
 * items they can produce.
 */
public abstract class ItemLimitAdapterFactory implements CarouselViewBuilder.AdapterFactory {
    /**
     * Item limit for a carousel adapter. MAX_LIMIT (50) is used whenever no provider is set.
     */
    public interface AdapterItemLimit {
        int MAX_LIMIT = 50;
        void setItemLimit(int limit);
        int getItemLimit();
    }

    /**
     * May be null. It is read when createAdapter runs, so it must be set before the adapters it
     * should cap are created.
     */
    private AdapterItemLimit limitProvider;

    public void setLimitProvider(AdapterItemLimit provider) {
        limitProvider = provider;
    }

    /**
     * Final so that every adapter built by a subclass goes through the ItemLimitAdapter cap.
     */
    @Override
    public final CarouselViewBuilder.AdapterWrapper createAdapter(Context context, Template template,
                                              ActionExecutor actionExecutor, ImageLoader imageLoader,
                                              DownloadDataProvider downloadDataProvider,
                                              ActivityBadgeCountProvider activityBadgeCountProvider,
                                              String tagName, String pageId,
                                              ImageDimensions dimensions, int layoutId,
                                              ViewHelper viewHelper,
                                              ReportableSnapshot reportableSnapshot) {
        return new ItemLimitAdapter(limitProvider,
                                    createUnlimitedAdapter(context, template, actionExecutor,
                                                           imageLoader, downloadDataProvider,
                                                           activityBadgeCountProvider, tagName,
                                                           pageId, dimensions, layoutId,
                                                           viewHelper, reportableSnapshot));
    }

    /**
     * Subclasses return the uncapped adapter, which is then wrapped by createAdapter.
     */
    protected abstract CarouselViewBuilder.AdapterWrapper createUnlimitedAdapter(
        Context context,
        Template template,
        ActionExecutor actionExecutor,
        ImageLoader imageLoader,
        DownloadDataProvider downloadDataProvider,
        ActivityBadgeCountProvider activityBadgeCountProvider,
        String tagName, String pageId, ImageDimensions dimensions, int layoutId,
        ViewHelper viewHelper,
        ReportableSnapshot reportableSnapshot);


    /**
     * This class represents an AdapterWrapper implementation which limits the number of viewable
     * items to a specific limit provided by its AdapterItemLimit.  If this provider has not been
     * set,
     * the default value (AdapterItemLimit#MAX_LIMIT) will be used.
     */
    public static class ItemLimitAdapter extends CarouselViewBuilder.BaseAdapterWrapper implements AdapterItemLimit {
        private final CarouselViewBuilder.AdapterWrapper baseAdapter;
        private final AdapterItemLimit limitProvider;

        public ItemLimitAdapter(AdapterItemLimit limitProvider, CarouselViewBuilder.AdapterWrapper delegate) {
            super(delegate);
            this.baseAdapter = delegate;
            this.limitProvider = limitProvider;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return baseAdapter.onCreateViewHolder(parent, viewType);
        }

        /**
         * Passes the itemLimit to the AdapterItemLimit provided in the constructor if it has been set.
         */
        @Override
        public void setItemLimit(int limit) {
            // Without a provider the new limit is dropped, and getItemLimit keeps returning 50.
            if (limitProvider != null) {
                limitProvider.setItemLimit(limit);
            }
        }

        /**
         * If the AdapterItemLimit provided to the constructor is null, then the default
         * limit AdapterItemLimit.MAX_LIMIT is used.
         */
        @Override
        public int getItemLimit() {
            if (limitProvider == null) {
                return AdapterItemLimit.MAX_LIMIT;
            } else {
                return limitProvider.getItemLimit();
            }
        }

        /**
         * This method overrides the base getItemCount().  It returns the minimum of the current
         * limit for this adapter and the number of items actually in the adapter.
         */
        @Override
        public int getItemCount() {
            // For example, a limit of 10 with 25 items gives 10, and a limit of 10 with 3 items
            // gives 3. Items past the limit are never bound.
            return Math.min(getItemLimit(), baseAdapter.getItemCount());
        }

        @Override
        public int getItemViewType(int position) {
            return baseAdapter.getItemViewType(position);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            baseAdapter.onViewRecycled(holder);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position, final int adapterId) {
            // Positions pass through unchanged, since the cap only trims the tail of the list.
            baseAdapter.onBindViewHolder(viewHolder, position, adapterId);
        }
    }

}
