package com.amazon.firecard.view.utils;

import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Updater for the various greeting messages of the day.
 */
public class GreetingMessageUpdater extends TimeUpdater<TextView>
{
    /**
     * Every instance logs under this one tag; TimeUpdater also receives it in the constructor.
     */
    private static final String TAG = FireLog.getTag(GreetingMessageUpdater.class);

    // The part of the day that decides which greeting message to show.
    PartOfDay partOfDay = null;
    /**
     * Null or empty means no override. An override wins over the part-of-day greeting until
     * calculateNextUpdateDelay clears it.
     */
    private String greetingOverride = null;
    /**
     * Stays 0 when no override was given. The elapsed time then exceeds a day, so the part-of-day
     * path is taken on the first run.
     */
    private long greetingOverrideStartTime = 0;
    private Calendar currentTimeOverride = null;

    /**
     * Initializes a new updater for the given greeting message.
     * @param textView The greeting message textView to update
     * @param greetingOverride The message passed in through the template
     * @param defaultGreeting The value to display when the {@link TimeItem} has not yet updated
     *                        greeting.
     * @param timeChangeAction A {@link Runnable} action to perform on time change update. May be
     *                         {@code null}.
     */
    public GreetingMessageUpdater(@NonNull final TextView textView,
                                  @Nullable final String greetingOverride,
                                  @NonNull final String defaultGreeting,
                                  @Nullable final Runnable timeChangeAction) {
        super(TAG, textView);
        this.defaultGreeting = defaultGreeting;
        if (greetingOverride != null) {
            this.greetingOverride = greetingOverride;
            greetingOverrideStartTime = Calendar.getInstance().getTimeInMillis();
        }
        // Held weakly, so this updater does not keep the action alive. A collected action is
        // simply skipped.
        timeChangeActionRef = new WeakReference<>(timeChangeAction);
    }

    /**
     * Initializes a new updater for the given greeting message.
     * @param textView The greeting message textView to update
     * @param greetingOverride The message passed in through the template
     * @param defaultGreeting The value to display when the {@link TimeItem} has not yet updated
     *                        greeting.
     */
    public GreetingMessageUpdater(@NonNull final TextView textView,
                                  @Nullable final String greetingOverride,
                                  @NonNull final String defaultGreeting) {
        this(textView, greetingOverride, defaultGreeting, null);
    }

    /**
     * TimeUpdater calls calculateNextUpdateDelay before this method. So partOfDay is already set,
     * or the override already cleared, for the current run. The time-change action runs only after
     * a part-of-day greeting, not for an override or a null partOfDay.
     */
    @Override
    protected void onTimeChanged(@NonNull final TextView view) {
        final String greetingText;

        // Greeting override
        if (greetingOverride != null && !greetingOverride.isEmpty()) {
            greetingText = greetingOverride;
            view.setText(greetingText);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Showing override greeting message.");
            }
            return;
        }

        greetingText = defaultGreeting;

        // partOfDay stays null while an override has been active since construction. That is
        // because the part-of-day branch of calculateNextUpdateDelay has not run yet.
        if (partOfDay == null) {
            view.setText(greetingText);
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Part of Day is null, using default greeting message.");
            }
            return;
        }
        switch (partOfDay) {
            case MORNING:
                view.setText(view.getContext().getString(R.string.good_morning));
                break;
            case AFTERNOON:
                view.setText(view.getContext().getString(R.string.good_afternoon));
                break;
            case EVENING:
                view.setText(view.getContext().getString(R.string.good_evening));
                break;
            // UNKNOWN is never assigned here, so only that value reaches this branch.
            default:
                RuntimeUtils.warnOrDie(TAG, "Invalid part of day: " + partOfDay);
                view.setText(greetingText);
        }
        final Runnable action = timeChangeActionRef.get();
        if (action != null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "update Content Description");
            }
            action.run();
        }
    }

    enum PartOfDay {
        MORNING,
        AFTERNOON,
        EVENING,
        UNKNOWN
    }

    private final String defaultGreeting;
    private final WeakReference<Runnable> timeChangeActionRef;

    /**
     * Returns the number of milliseconds until the next update
     * will be scheduled for.
     * @return number of milliseconds in the future for the next update
     */
    @Override
    protected long calculateNextUpdateDelay() {
        Calendar now = currentTimeOverride == null ? Calendar.getInstance() : currentTimeOverride;
        final long initialTimeMillis = now.getTimeInMillis();
        final long diff = initialTimeMillis - (currentTimeOverride == null ? greetingOverrideStartTime : currentTimeOverride.getTimeInMillis());
        // Keep showing the override for one day after it was set.
        if (diff < TimeUnit.DAYS.toMillis(1) && greetingOverride != null && !greetingOverride.isEmpty()) {
            // The delay is measured from when the override was set. For example, an override set 3
            // hours ago gives a 21 hour delay.
            return TimeUnit.DAYS.toMillis(1) - diff;
        } else {
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);

            // Get a reference to the lower-bounding time interval in which the current time
            // falls.
            final int currentHour = now.get(Calendar.HOUR_OF_DAY);
            // Boundaries: 04:00–11:59 is morning, 12:00–17:59 is afternoon, and everything else is
            // evening. The next update falls on the next boundary.
            if (currentHour >= 4 && currentHour < 12) {
                partOfDay = PartOfDay.MORNING;
                now.set(Calendar.HOUR_OF_DAY, 12);
            } else if (currentHour >= 12 && currentHour < 18) {
                partOfDay = PartOfDay.AFTERNOON;
                now.set(Calendar.HOUR_OF_DAY, 18);
            }
            // Evening is a little different because it has two time periods. The evening starts
            // at 6:00pm and ends at 3:59 the following day. So for evening, the reference
            // date must be incremented to the next day if the current time is after 6pm.
            else {
                partOfDay = PartOfDay.EVENING;
                // Examples: at 20:15 the next update is 04:00 the following day, 7h45m away. At
                // 02:30 it is 04:00 the same day, 1h30m away.
                now.set(Calendar.HOUR_OF_DAY, 4);
                if (currentHour >= 18) {
                    now.add(Calendar.DATE, 1);
                }
            }
            // The override has expired, so it is cleared.
            greetingOverride = null;
            // The minutes and seconds were zeroed, so the delay lands exactly on the boundary
            // hour.
            return now.getTimeInMillis() - initialTimeMillis;
        }
    }
}
