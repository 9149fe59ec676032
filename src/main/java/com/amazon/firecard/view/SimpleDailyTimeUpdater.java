package com.amazon.firecard.view;

import android.text.format.DateFormat;
import android.widget.TextView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.utils.TimeUpdater;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Utility class for updating a {@link TextView}'s time property once a day
 */
public final class SimpleDailyTimeUpdater extends TimeUpdater<TextView> {
    private static final String TAG = FireLog.getTag(SimpleDailyTimeUpdater.class);

    private final String timeFormat;
    /**
     * Held weakly: if no one else keeps the Runnable, it may be collected and then silently
     * skipped. A null action is allowed and is always skipped.
     */
    private final WeakReference<Runnable> timeChangeActionRef;

    /**
     * Convenience constructor for when a {@link com.amazon.firecard.template.Template}'s
     * {@link TextView} updates the time only
     * @param toUpdate {@link TextView} to update with new time
     * @param timeFormat Time format to be passed to any time formatting methods
     */
    SimpleDailyTimeUpdater(TextView toUpdate, String timeFormat) {
        this(toUpdate, timeFormat, null);
    }

    /**
     * Constructor for when a {@link com.amazon.firecard.template.Template}'s
     * {@link TextView} updates the time, and some part of the view that is not
     * a {@link TextView} also requires updating
     * @param toUpdate {@link TextView} to update with new time
     * @param timeFormat Time format to be passed to any time formatting methods
     * @param timeChangeAction Action to perform when the time changes
     */
    SimpleDailyTimeUpdater(TextView toUpdate, String timeFormat, Runnable timeChangeAction) {
        super(TAG, toUpdate);

        this.timeFormat = timeFormat;
        this.timeChangeActionRef = new WeakReference<>(timeChangeAction);
    }

    @Override
    protected long calculateNextUpdateDelay() {
        // Returns the milliseconds until the next local midnight. For example, at 22:30:00.000 it
        // returns 5,400,000 (1.5 h).
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();

        // Set the Calendar to the next day
        cal.add(Calendar.DATE, 1);
        // Zero out the time to be at the next midnight
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Calendar applies the local time zone, so on clock-change days the delay reflects a 23-
        // or 25-hour day.
        long midnight = cal.getTimeInMillis();
        return (midnight - now);
    }

    @Override
    protected void onTimeChanged(TextView toUpdate) {
        // Formats the current time with timeFormat, then runs the optional action.
        Calendar cal = Calendar.getInstance();
        (toUpdate).setText(DateFormat.format(timeFormat, cal));

        Runnable timeChangeAction = timeChangeActionRef.get();
        if (timeChangeAction != null) {
            timeChangeAction.run();
        }
    }
}
