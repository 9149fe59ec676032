package com.amazon.firecard.view;

import android.content.Context;
import android.widget.TextView;

import com.amazon.firecard.template.TimeItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.utils.TimeUpdater;
import com.amazon.firecard.view.utils.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Updates the text for action via a runnable.
 * Handles the logic for when that should be changed and then updates the text based on elapsed
 * time from the provided {@link TimeItem}.
 */
final class ActionTimeUpdater extends TimeUpdater<TextView> implements TimeUpdater.TimeItemUpdater {

    private static final String TAG = FireLog.getTag(ActionTimeUpdater.class);

    /**
     * Weak reference to ViewHelper controlling the view. If it gets garbage collected no need to keep on updating the text.
     */
    private final WeakReference<ViewHelper> viewHelperRef;

    /**
     * Weak reference to a time change action that is run after each text update, skipped once the action is garbage collected.
     */
    private final WeakReference<Runnable> timeChangeActionRef;

    /**
     * The {@link TimeItem} to represent the elapsed time and update the text with.
     */
    private TimeItem timeItem;

    /**
     * Custom TimeUpdate constructor
     *
     * @param view             the {@link TextView} to update
     * @param viewHelper       the {@link ViewHelper} to manage updating the text
     * @param timeChangeAction the action to run when updating the text view
     */
    ActionTimeUpdater(TextView view, ViewHelper viewHelper, Runnable timeChangeAction) {
        // The updater keeps only weak references to the helper and the action, so it never keeps
        // either of them alive.
        super(TAG, view);
        viewHelperRef = new WeakReference<>(viewHelper);
        timeChangeActionRef = new WeakReference<>(timeChangeAction);
    }

    @Override
    public void setTimeItem(TimeItem timeItem) {
        this.timeItem = timeItem;
    }

    /**
     * Calculates the next update delay.
     *
     * @return the next update time, or -1 if time item is not set, which indicates that no more
     * time updates should be attempted.
     */
    @Override
    protected long calculateNextUpdateDelay() {
        // A time item must be set before updates start. Returning -1 tells the base updater to
        // stop scheduling further updates.
        if (timeItem == null) {
            RuntimeUtils.warnOrDie(TAG, "Time Item is not set before starting the updater, returning.");
            return -1;
        } else {
            Calendar calendar = Calendar.getInstance();
            long currentTime = calendar.getTimeInMillis();
            long updateTime = timeItem.getTime();
            long elapsedTime = currentTime - updateTime;
            // The next boundary is measured from the item's own time, not from now. This keeps
            // each text change aligned to whole units since that time.
            calendar.setTimeInMillis(updateTime);
            // Example: 2.5 days elapsed gives 2 + 1 = 3 days after the item time, so the delay is
            // 0.5 day. Exactly 1 day is not greater, so it falls to the hour branch as 24 + 1 = 25
            // hours.
            if (elapsedTime > TimeUnit.DAYS.toMillis(1)) {
                // Update text at the next whole day after 1 day
                calendar.add(Calendar.DAY_OF_MONTH, (int) (elapsedTime / TimeUnit.DAYS.toMillis(1)) + 1);
            } else if (elapsedTime > TimeUnit.HOURS.toMillis(1)) {
                // Update text at the next whole hour after 1 hour
                calendar.add(Calendar.HOUR, (int) (elapsedTime / TimeUnit.HOURS.toMillis(1)) + 1);
            } else {
                // Example: 90 s elapsed gives 1 + 1 = 2 minutes after the item time, so the delay
                // is 30 s. A time up to a minute in the future truncates to 0, so the next update
                // is one minute after the item time.
                calendar.add(Calendar.MINUTE, (int) (elapsedTime / TimeUnit.MINUTES.toMillis(1)) + 1);
                if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                    FireLog.d(TAG, "Next update will be at " + (calendar.getTimeInMillis() - currentTime) + " milliseconds.");
                }
            }
            // The result is a delay in milliseconds from now, not an absolute time.
            return (calendar.getTimeInMillis() - currentTime);
        }
    }

    /**
     * Updates the time item text based on the elapsed time, and runs the time change action.
     *
     * @param actionText the {@link TextView} to update
     */
    @Override
    protected void onTimeChanged(TextView actionText) {
        // stop updating once the view helper has been collected
        ViewHelper viewHelper = viewHelperRef.get();

        // Once the helper is collected, the text is left as it is and the time change action is
        // not run.
        if (viewHelper == null) {
            if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                FireLog.d(TAG, "ViewHelper was collected but view was not");
            }
            return;
        }

        Context context = actionText.getContext();
        long currentTime = System.currentTimeMillis();
        // The time item must already be set here; this method does not check it for null.
        long updateTime = timeItem.getTime();
        long timeSpanInMillis = currentTime - updateTime;
        // Division truncates, so 47 hours gives numDays 1 and the text shows one day.
        int numDays = (int) (timeSpanInMillis / TimeUnit.DAYS.toMillis(1));
        int numHours = (int) (timeSpanInMillis / TimeUnit.HOURS.toMillis(1));
        int numMins = (int) (timeSpanInMillis / TimeUnit.MINUTES.toMillis(1));

        String text = "";
        // A separate spoken text exists only for the under-a-minute case. Every other case reads
        // out the visible text.
        String ttsText = null;
        if (numDays > 0) {
            text = String.format(context.getString(numDays == 1 ? R.string.time_unit_day : R.string.time_unit_day_plural), numDays);
        } else if (numHours > 0) {
            text = String.format(context.getString(numHours == 1 ? R.string.time_unit_hour : R.string.time_unit_hour_plural), numHours);
        } else if (numMins > 0) {
            text = String.format(context.getString(numMins == 1 ? R.string.time_unit_minute : R.string.time_unit_minute_plural), numMins);
        } else {
            text = context.getString(R.string.time_less_than_one_minute);
            ttsText = context.getString(R.string.less_than_one_minute_acc);
        }

        // The item's format string receives the unit text as its single argument, both here and in
        // the content description.
        viewHelper.setText(actionText, String.format(timeItem.getStringFormat(), text),  /* additionalAccInfo= */null, /* applyDefaultStyle= */false);

        actionText.setContentDescription(String.format(timeItem.getStringFormat(), ttsText == null ? text : ttsText));

        final Runnable timeChangeAction = timeChangeActionRef.get();
        if (timeChangeAction != null) {
            timeChangeAction.run();
        }
    }
}
