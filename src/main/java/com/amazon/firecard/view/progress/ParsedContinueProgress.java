/*
 * Builds the shown and spoken progress texts for an item that can be resumed. Both public methods
 * branch on whether the progress is a TimeProgress. Time progress becomes the time left, through
 * formatTimeLeft with either a short format or the voice format, plus a matching "less than a
 * minute" string. Any other progress becomes the done share through formatPercent, which both
 * texts share.
 */
package com.amazon.firecard.view.progress;

import android.content.res.Resources;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;

import com.amazon.firecard.template.Progress;
import com.amazon.firecard.template.TimeProgress;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Progress texts of an item that can be continued: the time left for a {@link TimeProgress}, the
 * share done for any other {@link Progress}.
 */
public class ParsedContinueProgress implements ParsedProgress {

    private final Progress progress;
    private final Resources resources;
    private final FormatUtils formatUtils = new FormatUtils();

    public ParsedContinueProgress(Progress progress, Resources resources) {
        this.progress = progress;
        this.resources = resources;
    }

    @Override
    public String parsePlaybackString() {
        if (progress instanceof TimeProgress) {
            return formatTimeLeft(formatUtils.getTimeFormat(MeasureFormat.FormatWidth.SHORT),
                    R.string.time_less_than_one_minute);
        }
        return formatPercent();
    }

    @Override
    public String parseContentDescription() {
        if (progress instanceof TimeProgress) {
            return formatTimeLeft(formatUtils.getVoiceViewTimeFormat(), R.string.less_than_one_minute_acc);
        }
        return formatPercent();
    }

    /**
     * A max of zero or less gives an empty text instead of dividing by it.
     */
    private String formatPercent() {
        if (progress.getMaxProgress() <= 0) {
            return "";
        }
        // For progress 42 of max 100, the ratio 0.42 goes to the percent format.
        return formatUtils.getPercentFormat().format((double) progress.getProgress() / progress.getMaxProgress());
    }

    private String formatTimeLeft(MeasureFormat format, int lessThanOneMinuteRes) {
        // A unit of null means the values are counted in seconds.
        final TimeUnit unit = ((TimeProgress) progress).getUnit() == null
                ? TimeUnit.SECONDS : ((TimeProgress) progress).getUnit();
        // Overshoot is clamped to zero, and toMinutes truncates, so 5000 seconds left gives 83
        // minutes and 59 seconds gives 0.
        final long minutesLeft = unit.toMinutes(Math.max(0, progress.getMaxProgress() - progress.getProgress()));
        if (minutesLeft < 1) {
            return resources.getString(lessThanOneMinuteRes);
        }
        // 83 minutes splits into 1 hour and 23 minutes; 120 splits into 2 and 0, and the zero
        // minute part is left out below.
        final long hours = minutesLeft / 60;
        final long minutes = minutesLeft % 60;
        // Because minutesLeft is at least 1 here, at least one measure is always added.
        final List<Measure> measures = new ArrayList<>(2);
        if (hours > 0) {
            measures.add(new Measure(hours, MeasureUnit.HOUR));
        }
        if (minutes > 0) {
            measures.add(new Measure(minutes, MeasureUnit.MINUTE));
        }
        return format.formatMeasures(measures.toArray(new Measure[0]));
    }
}
