package com.amazon.firecard.view.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.template.textstyles.StyleSpan;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.R;

import java.util.SortedSet;
import java.util.concurrent.TimeUnit;

/**
 * An updater for the relative time text items. Time is relative to when the event occurred.
 */
public class RelativeTimeUpdater extends TimeUpdater<TextView> {
    // Install a log tag specific to RelativeTimeUpdater to redirect logging to the class.
    private static final String TAG = FireLog.getTag(RelativeTimeUpdater.class);

    // The time to display when less than a minute has passed since the event occurred.
    private final String defaultDisplayText;
    
    // Flag to determine whether the first set of the relative time text has been completed
    private boolean firstUpdatePerformed = false;
    /**
     * -1 marks the event time as unset. While it is -1, the first delay is just delayInterval and
     * first-run alignment is deferred.
     */
    private long eventTime = -1;
    private final SortedSet<StyleSpan<?>> styleSpans;
    private final String contentDescription;
    /**
     * Initializes a new updater which updates the given relative time textView.
     * @param textView TextView to update
     * @param defaultDisplayText The value to display when less than a minute has passed since the
     *                           event occurred
     */
    public RelativeTimeUpdater(@NonNull Long delay,
                               @NonNull final TextView textView,
                               @NonNull final String defaultDisplayText,
                               String contentDescription,
                               @Nullable final SortedSet<StyleSpan<?>> styleSpans) {
        super(FireLog.getTag(RelativeTimeUpdater.class), textView);
        // Unboxing a null delay throws NullPointerException here.
        this.delayInterval = delay;
        this.defaultDisplayText = defaultDisplayText;
        this.contentDescription = contentDescription;
        this.styleSpans = styleSpans;
    }

    /**
     * Initializes a new updater which updates the given relative time textView.
     * @param textView TextView to update
     */
    public RelativeTimeUpdater(@NonNull final Context context,
                               @NonNull final Long delay,
                               @NonNull final TextView textView,
                               String contentDescription,
                               @Nullable final SortedSet<StyleSpan<?>> styleSpans) {
        this(delay, textView, context.getString(R.string.default_relative_time_text), contentDescription, styleSpans);
    }

    @Override
    protected void onTimeChanged(final TextView view) {
        final String relativeTimeText = getFormattedTimeDiff();
        view.setText(ViewUtils.styleText(relativeTimeText, styleSpans));
        // Concatenated with no separator, so any spacing has to be part of contentDescription.
        view.setContentDescription(relativeTimeText + contentDescription);
    }

    /**
     * Returns the number of milliseconds until the next update is needed. On the first run, adds
     * delayInterval on to the event time until it is in the future, then subtracts the current
     * time from it; on all other runs returns delayInterval.
     * @return number of milliseconds in the future for the next update to occur
     */
    @Override
    protected long calculateNextUpdateDelay() {
        // On first run.
        if (!firstUpdatePerformed && eventTime != -1) {
            // Aligns updates to whole minutes or intervals after the event. Example: event
            // 10:00:30, interval 60000, now 10:03:10 gives currentTime 10:03:30 and a 20 s delay.
            // delayInterval must be positive or this loop never ends.
            long now = System.currentTimeMillis();
            Long currentTime = eventTime;
            while (currentTime < now) {
                currentTime += delayInterval;
            }

            // If eventTime is already in the future, the loop does not run and the delay is
            // eventTime − now.
            long delay = currentTime - now;
            firstUpdatePerformed = true;
            return delay;
        } else // All other runs
        {
            return delayInterval;
        }
    }

    /**
     * Returns formatted time difference based on the time that the event was last updated
     * @return formatted time difference between now and the event
     */
    private String getFormattedTimeDiff()
    {
        long now = System.currentTimeMillis();
        // An event in the future gives a negative difference, which shows defaultDisplayText.
        final long diffInMillis = now - eventTime;
        final long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diffInMillis);

        final String relTimeSpan;
        if (diffInMinutes < 1) { // Less than a minute ago.
            relTimeSpan = defaultDisplayText;
        } else { // One or more minutes ago.
            // getRelativeTimeSpanString shows time elapsed since event in minutes, hours, or days.
            relTimeSpan = DateUtils.getRelativeTimeSpanString(
                    eventTime, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_NUMERIC_DATE).toString();
        }
        return relTimeSpan;
    }

    /**
     * Set the event time to calculate the relative time to now
     * @param eventTime the time the event took place
     */
    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * Returns the relative time text, without the content description.
     */

    public String getFullDisplayText()
    {
        return getFormattedTimeDiff();
    }
    
    
    private final long delayInterval;
}
