/*
 * Caches percentage and ICU MeasureFormat instances per default Locale in static maps that every
 * FormatUtils instance shares. Each getter reads Locale.getDefault() on every call and creates and
 * stores a formatter the first time it sees that locale. A later change of default locale
 * therefore gets its own entry.
 */
package com.amazon.firecard.view.utils;

import android.annotation.TargetApi;
import android.icu.text.MeasureFormat;
import android.icu.util.ULocale;
import android.os.Build;

import androidx.collection.SimpleArrayMap;

import com.amazon.firecard.view.progress.TimeProgressParser;

import java.util.Locale;

/**
 * Utility class to provide formats for percentages and time.
 */
public class FormatUtils {

    /**
     * Initial capacity of one; the map grows when more locales are seen.
     */
    private static final SimpleArrayMap<Locale, PercentageFormatFacade> PERCENT_FORMATS =
            new SimpleArrayMap<>(1);
    private static final SimpleArrayMap<Locale, MeasureFormat> TIME_FORMATS =
            new SimpleArrayMap<>(1);
    private static final SimpleArrayMap<Locale, MeasureFormat> VW_TIME_FORMATS =
            new SimpleArrayMap<>(1);

    public PercentageFormatFacade getPercentFormat() {
        final Locale locale = Locale.getDefault();
        PercentageFormatFacade format = PERCENT_FORMATS.get(locale);
        if (format == null) {
            format = new PercentageFormatFacade();
            PERCENT_FORMATS.put(locale, format);
        }
        return format;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public MeasureFormat getTimeFormat(MeasureFormat.FormatWidth formatWidth) {
        final Locale locale = Locale.getDefault();
        MeasureFormat format = TIME_FORMATS.get(locale);
        // The cache is keyed only by locale, so asking for a different width than the cached one
        // builds a new format and replaces the entry; calls that alternate widths rebuild each
        // time.
        if (format == null || format.getWidth() != formatWidth) {
            format = MeasureFormat.getInstance(ULocale.forLocale(locale), formatWidth);
            TIME_FORMATS.put(locale, format);
        }
        return format;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public MeasureFormat getVoiceViewTimeFormat() {
        final Locale locale = Locale.getDefault();
        MeasureFormat format = VW_TIME_FORMATS.get(locale);
        if (format == null) {
            // The voice width is read only when the format for a locale is first created, so later
            // calls reuse it.
            format = MeasureFormat.getInstance(ULocale.forLocale(locale), TimeProgressParser.getVoiceViewWidth());
            VW_TIME_FORMATS.put(locale, format);
        }
        return format;
    }
}
