package com.amazon.firecard.view.utils;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.template.TimeItem;
import com.amazon.firecard.utility.FireLog;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class OfflineUpdater extends TimeUpdater<View> implements TimeUpdater.TimeItemUpdater {
    private static final String TAG = FireLog.getTag(OfflineUpdater.class);

    // For storing the number of hours the clock is offline
    private static int offlineHours = -1;

    // 60 minutes in an hour, 60 seconds in a minute, and 1000 milliseconds in a second
    private final int MILLIS_IN_HOUR = (int)TimeUnit.HOURS.toMillis(1);

    // For storing the offline time
    private long lastUpdatedTime;

    private final WeakReference<Runnable> timeChangeActionRef;

    // Stores a date/time to run the update in, similar to production.
    // Useful since Android doesn't have any good way to dynamically control the date/time
    private Calendar currentTimeOverride = null;

    /**
     * Initializes a new updater which tracks the hours offline for the given view.
     * @param textView View to update
     * @param timeChangeAction A {@link Runnable} action to perform on time change
     */
    public OfflineUpdater(@NonNull final android.view.View textView,
                          @Nullable final Runnable timeChangeAction) {
        super(TAG, textView);

        this.timeChangeActionRef = new WeakReference<>(timeChangeAction);
    }

    @Override
    public void setTimeItem(final TimeItem timeItem) {
        // timeItem must be non-null. Until this is called, lastUpdatedTime stays 0.
        this.lastUpdatedTime = timeItem.getTime();
    }

    @Override
    protected void onTimeChanged(final View view) {
        // A negative value means no delay has been calculated yet, or the last update lies in the
        // future. In both cases the action is skipped.
        if (offlineHours < 0) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Invalid number of offline hours: " + offlineHours + ", not updating cells.");
            }
            return;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Number of offline hours: " + offlineHours);
        }
        final Runnable onTimeChangeAction = timeChangeActionRef.get();
        if (onTimeChangeAction != null) {
            onTimeChangeAction.run();
        }
    }

    /**
     * Returns the number of milliseconds until the next update
     * will be scheduled for.
     * @return number of milliseconds in the future for the next update
     */
    @Override
    protected long calculateNextUpdateDelay() {
        Calendar now = (currentTimeOverride == null) ? Calendar.getInstance() : currentTimeOverride;
        final long initialTimeMillis = now.getTimeInMillis();

        // Round up to the start of the next hour; it is both the next update time and the
        // reference for the hour count.
        now.add(Calendar.HOUR_OF_DAY, 1);

        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        // Gets the number of milliseconds from January 1, 1970 until the start of the next hour,
        // then divides that value by MILLIS_IN_HOUR to get the number of hours
        int current_time = (int)(now.getTimeInMillis()/MILLIS_IN_HOUR);

        // Calculates the number of hours offline by comparing the difference between the hour the
        // clock was last updated at and the current hour
        offlineHours = current_time - (int)(lastUpdatedTime/MILLIS_IN_HOUR) -1;

        // Updates always land on the top of the hour.
        return now.getTimeInMillis() - initialTimeMillis;
    }

    /**
     * Getter for the number of hours the clock is offline for
     * @return - the number of hours that the clock is offline
     */
    public static int getOfflineHours() {
        return offlineHours;
    }
}
