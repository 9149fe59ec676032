/*
 * Decorates a base carousel adapter for items that carry an event time and a video duration. It
 * creates its own holder type from a single item layout. Binding first lets the base bind the
 * holder, then sets the relative event time, the duration text, the click and secondary actions
 * and one combined accessibility description. Each holder owns a RelativeTimeUpdater that is
 * restarted on every bind and stopped in onViewRecycled before the base recycles the holder.
 */
package com.amazon.firecard.view.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.BaseHeaderTemplate;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TimedDescriptiveImageItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.utils.Duration;
import com.amazon.firecard.view.utils.RelativeTimeUpdater;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;

import java.util.concurrent.TimeUnit;

public class TimedDescriptiveCarouselAdapter extends CarouselViewBuilder.BaseAdapterWrapper {
    private static final String TAG = FireLog.getTag(TimedDescriptiveCarouselAdapter.class);
    /**
     * One minute, 60000 ms, passed to each holder's RelativeTimeUpdater.
     */
    private static final long UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(1);

    private final Template template;
    private final ViewHelper helper;
    private final int itemLayoutId;

    public TimedDescriptiveCarouselAdapter(CarouselViewBuilder.AdapterWrapper actualAdapter, Template template,
            ViewHelper viewHelper, int itemLayoutId) {
        super(actualAdapter);
        this.template = template;
        this.helper = viewHelper;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getItemCount() {
        // Counts the template's items rather than the base's; onBindViewHolder indexes the same
        // template list by position.
        return template.getItemCount();
    }

    @Override
    public CarouselViewBuilder.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        // Only itemLayoutId is accepted as a view type, which matches what getItemViewType returns
        // for every position.
        CarouselViewBuilder.AdapterWrapper.Utils.assertViewType(TAG, context, viewType, itemLayoutId);

        final View view = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);

        // Every holder is of this type, which the casts in onBindViewHolder and onViewRecycled
        // rely on.
        return new TimedDescriptiveCarouselViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int windowPosition) {
        // The base binds the common parts first; this adapter then adds the time, the duration,
        // the actions and the accessibility text.
        base.onBindViewHolder(holder, position, windowPosition);
        TimedDescriptiveCarouselAdapter.TimedDescriptiveCarouselViewHolder timedDescriptiveCarouselViewHolder =
                (TimedDescriptiveCarouselAdapter.TimedDescriptiveCarouselViewHolder) holder;
        // Requires the template to be a BaseHeaderTemplate whose item at this position is a
        // TimedDescriptiveImageItem; any other type makes the cast throw ClassCastException.
        TimedDescriptiveImageItem item = (TimedDescriptiveImageItem)
                ((BaseHeaderTemplate) template).getItems().get(position);
        timedDescriptiveCarouselViewHolder.updateEventTime(item.getTimeItem().getTime());
        long videoDurationMillis = item.getImageItem().getDuration();
        // A negative duration is unknown, and the duration view is cleared.
        if (videoDurationMillis >= 0) {
            // Example: a duration of 0 ms is non-negative, so the Duration text for 0 is shown,
            // while -1 clears the view.
            helper.setText(timedDescriptiveCarouselViewHolder.videoDurationView, new Duration(videoDurationMillis).toString());
        } else {
            helper.setText(timedDescriptiveCarouselViewHolder.videoDurationView, "");
        }

        // Both the primary click and the secondary actions come from this item and are attached to
        // the whole item view.
        helper.setUpClickAction(holder.itemView, item);
        helper.setUpSecondaryActions(holder.itemView, item);

        // ensure the item is accessible, and that we only acknowledge that this single item is focused
        ViewUtils.removeChildImageFocus(timedDescriptiveCarouselViewHolder.coverHolderFrame);
        ViewUtils.removeChildViewFocus(timedDescriptiveCarouselViewHolder.primaryTextView);
        ViewUtils.removeChildViewFocus(timedDescriptiveCarouselViewHolder.secondaryTextView);
        ViewUtils.removeChildViewFocus(timedDescriptiveCarouselViewHolder.timeView);
        holder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // The position argument is made 1-based, so position 0 is announced as 1, followed by
        // windowPosition and the updater's full time text.
        holder.itemView.setContentDescription(timedDescriptiveCarouselViewHolder.timeView.getResources().getString(
                R.string.acc_news_item, item.getImageItem().getPrimaryText(), item.getImageItem().getSecondaryText(),
                timedDescriptiveCarouselViewHolder.timeUpdater.getFullDisplayText(), position + 1, windowPosition));
    }

    /**
     * Stops the holder's time updater, which updateEventTime restarts on the next bind, then lets
     * the base recycle the holder.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((TimedDescriptiveCarouselViewHolder) holder).timeUpdater.stop();
        base.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type is used for all positions.
        return itemLayoutId;
    }

    /**
     * Extends the base ViewHolder with the duration and time views and a per-holder time updater.
     */
    public static class TimedDescriptiveCarouselViewHolder extends CarouselViewBuilder.ViewHolder {
        final TextView videoDurationView;
        final TextView timeView;
        final RelativeTimeUpdater timeUpdater;

        public TimedDescriptiveCarouselViewHolder(View view) {
            super(view);
            videoDurationView = view.findViewById(R.id.video_view_duration);
            timeView = view.findViewById(R.id.time);
            // Created once per holder around timeView with the one-minute interval, and reused
            // across bindings.
            timeUpdater = new RelativeTimeUpdater(view.getContext(), UPDATE_INTERVAL, timeView, "", null);
        }

        @SuppressWarnings("WeakerAccess")
        public RelativeTimeUpdater getTimeUpdater() {
            return timeUpdater;
        }

        /**
         * Stopping before starting restarts the updater with the new event time, even if it was
         * still running from a previous item.
         */
        private void updateEventTime(long eventTime) {
            timeUpdater.setEventTime(eventTime);
            timeUpdater.stop();
            timeUpdater.start();
        }
    }
}
