package com.amazon.firecard.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.amazon.firecard.utility.FireLog;

import java.util.Locale;

/**
 * This Text view takes care of any change in Configuration{@link Configuration} while the app is
 * running. Any change in Locale or FontSize is taken care of internally in the View.
 */
public class ConfigurationAwareTextView extends TextView {
    private static final String TAG = FireLog.getTag(ConfigurationAwareTextView.class);

    /*
     * The font size reported through setActualFontSizeForConfiguration.
     */
    private int actualFontSize;

    /*
     * Stores the current FontScale to check if there is change in FontScale
     */
    private float oldFontScale = getResources().getConfiguration().fontScale;

    /*
     * Stores the current Locale to check if there is change in Locale
     */
    private Locale oldLocale = getResources().getConfiguration().locale;

    public ConfigurationAwareTextView(final Context context) {
        super(context);
    }

    public ConfigurationAwareTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationAwareTextView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ConfigurationAwareTextView(
            final Context context,
            final AttributeSet attrs,
            final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final float newFontScale = newConfig.fontScale;
        final Locale newLocale = newConfig.locale;

        // Exact float comparison, so any difference in scale rescales the text.
        if (oldFontScale != newFontScale) {
            // Update the text size using the fontScale modifications
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() / oldFontScale * newFontScale);

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "onConfigurationChanged(AFTER) | textSize: " + getTextSize()
                        + " | fontScale: " + newConfig.fontScale);
            }

            oldFontScale = newFontScale;
        } else {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "onConfigurationChanged() | No change in font size");
            }
        }

        // Compared by reference, so a different Locale instance, even an equal one, counts as a
        // change.
        if (oldLocale != newLocale) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "onConfigurationChanged(AFTER) | oldLocale: "
                        + oldLocale + " | newLocale: " + newLocale);
            }

            // Update the Text with new locale
            setTextLocale(newLocale);

            oldLocale = newLocale;
        } else {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "onConfigurationChanged() | No change in localeList");
            }
        }
    }

    /**
     * Set the actual fontsize used by TextView. This should be called when "layout modifications"
     * are complete and a layout pass is completed for this TextView and the actual font size is
     * available
     *
     * @param fontSize The font size used by TextView, usually {@link TextView#getTextSize()}
     */
    public void setActualFontSizeForConfiguration(final int fontSize) {
        // Only stored; this class reads it back only through getActualFontSize.
        actualFontSize = fontSize;
    }

    public int getActualFontSize() {
        return actualFontSize;
    }
}
