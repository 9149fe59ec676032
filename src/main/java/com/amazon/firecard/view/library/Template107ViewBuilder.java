/*
 * Builds the primary row for template 107 using the timed headline item layout and a tail timed
 * descriptive adapter factory. When the row's visibility changes, it starts or stops the time
 * updater of each item view currently attached to the list.
 */
package com.amazon.firecard.view.library;

import android.view.ViewGroup;

import com.amazon.firecard.view.R;
import com.amazon.firecard.view.carousel.TailTimedDescriptiveItemAdapterFactory;
import com.amazon.firecard.view.carousel.TimedDescriptiveCarouselAdapter;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.widget.CarouselRecyclerView;
import com.amazon.firecard.view.widget.VisibilityChangeResponder;

/**
 * Primary row view builder for template 107.
 */
public class Template107ViewBuilder extends PrimaryRowViewBuilder implements VisibilityChangeResponder {
    /**
     * Passes the fixed TEMPLATE_107 properties, the timed headline layout and a new adapter
     * factory to the superclass, together with the caller's parent, view type and starting state.
     */
    Template107ViewBuilder(
            ViewGroup parent,
            int viewType,
            int itemLayout,
            ExpansionStateResponder.State state) {
        super(
                parent,
                viewType,
                R.layout.carousel_timed_headline_item,
                CarouselProperties.TEMPLATE_107,
                new TailTimedDescriptiveItemAdapterFactory(),
                state);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only children currently attached to the recycler are visited. The cast requires each of
        // their view holders to be a TimedDescriptiveCarouselViewHolder.
        int childCount = itemList.getChildCount();
        for (int childIndex = 0; childIndex < childCount; ++childIndex) {
            CarouselRecyclerView list = itemList;
            TimedDescriptiveCarouselAdapter.TimedDescriptiveCarouselViewHolder viewHolder =
                    (TimedDescriptiveCarouselAdapter.TimedDescriptiveCarouselViewHolder)
                            list.getChildViewHolder(list.getChildAt(childIndex));
            // Starting on visible and stopping on hidden keeps the time text updating only while
            // the row can be seen.
            if (visible) {
                viewHolder.getTimeUpdater().start();
            } else {
                viewHolder.getTimeUpdater().stop();
            }
        }
    }
}
