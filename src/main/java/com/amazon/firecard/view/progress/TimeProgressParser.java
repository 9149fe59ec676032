package com.amazon.firecard.view.progress;

import android.icu.text.MeasureFormat;

/**
 * Format settings for spoken time progress.
 */
public final class TimeProgressParser {

    private TimeProgressParser() {
    }

    /**
     * @return The width that spoken durations are written in: whole words ("20 minutes")
     */
    public static MeasureFormat.FormatWidth getVoiceViewWidth() {
        return MeasureFormat.FormatWidth.WIDE;
    }
}
