/*
 * Builds the Template 93 carousel: it wraps the standard adapter in a
 * TimedDescriptiveCarouselAdapter, and starts or stops the time updater of each row when the
 * card's visibility changes. createAdapter builds the normal adapter first so the wrapper can
 * delegate to it. onVisibilityChanged walks the child views currently attached to the carousel's
 * recycler view and toggles each holder's time updater.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.ViewGroup;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.carousel.PmrCarouselViewBuilder;
import com.amazon.firecard.view.carousel.TimedDescriptiveCarouselAdapter;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.widget.CarouselRecyclerView;
import com.amazon.firecard.view.widget.VisibilityChangeResponder;

/**
 * ViewBuilder for Template 93.
 */
public class Template93ViewBuilder extends PmrCarouselViewBuilder implements VisibilityChangeResponder {
    private static final String TAG = FireLog.getTag(Template93ViewBuilder.class);

    public Template93ViewBuilder(ViewGroup parent) {
        super(parent, R.layout.template_93, R.layout.localnews_item_view, CarouselProperties.TEMPLATE_93);
    }

    @Override
    protected CarouselViewBuilder.AdapterWrapper createAdapter(Context context,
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
        // Every argument goes unchanged to the superclass, so the inner adapter is built exactly
        // as for the other carousel templates.
        CarouselViewBuilder.AdapterWrapper adapter = super.createAdapter(context,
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
        // The wrapper gets the template, the helper and its own item layout,
        // template_93_item_view, while the inner adapter keeps the layoutResId passed in.
        return new TimedDescriptiveCarouselAdapter(adapter, template, helper, R.layout.template_93_item_view);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // The child count is read once, so the loop covers the rows attached when the call starts.
        int childCount = itemList.getChildCount();
        for (int i = 0; i < childCount; i++) {
            CarouselRecyclerView itemList = this.itemList;
            // The cast requires every attached child to have been created by the timed adapter
            // from createAdapter; any other holder type throws ClassCastException.
            TimedDescriptiveCarouselAdapter.TimedDescriptiveCarouselViewHolder holder =
                (TimedDescriptiveCarouselAdapter.TimedDescriptiveCarouselViewHolder) itemList.getChildViewHolder(itemList.getChildAt(i));
            // Showing starts each row's updater and hiding stops it, so rows do not keep updating
            // while the card is off screen.
            if (isVisible) {
                holder.getTimeUpdater().start();
            } else {
                holder.getTimeUpdater().stop();
            }
        }
    }
}
