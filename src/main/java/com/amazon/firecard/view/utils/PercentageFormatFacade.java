/*
 * Formats a fraction as a percent string with ICU's percent NumberFormat, so 0.25 becomes 25% in
 * an English locale.
 */
package com.amazon.firecard.view.utils;

import android.icu.text.NumberFormat;

public class PercentageFormatFacade {

    private static NumberFormat percentageFormatter;

    public PercentageFormatFacade() {
        percentageFormatter = NumberFormat.getPercentInstance();
    }
    
    public String format(double percent) {
        return percentageFormatter.format(percent);
    }
}
