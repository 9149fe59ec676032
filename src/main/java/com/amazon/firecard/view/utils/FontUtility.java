package com.amazon.firecard.view.utils;

import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.widget.ConfigurationAwareTextView;

/**
 * Utility class to handle font sizing and rendering.
 */
public class FontUtility {
    private static final String TAG = FireLog.getTag(FontUtility.class);

    /**
     * Utility function to limit the font size of an input text according to the system setting for font scale and
     * a maximum size.
     *
     * @param textView text view containing the text
     * @param dimensionLimit the maximum font size.
     */
    public static void capFontSizeWithMaxSize(final TextView textView, final int dimensionLimit) {
        // A null view is ignored here, unlike updateFontScaleChange, which needs a non-null view.
        if (null != textView) {
            float systemFontScale = textView.getResources().getConfiguration().fontScale;
            // The limit is divided by the system scale, so a 30 px limit at font scale 1.5 caps
            // the text at 20 px. The result is set in raw pixels, which Android does not scale
            // again.
            float maxDimensionPixelSize = textView.getResources().getDimensionPixelSize(dimensionLimit) / systemFontScale;
            float cappedFontSize = Math.min(textView.getTextSize(), maxDimensionPixelSize);
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "capFontSizeWithMaxSize() | systemFontScale: " + systemFontScale + " | maxDimensionPixelSize: " +
                        maxDimensionPixelSize + " | cappedFontSize: " + cappedFontSize);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(cappedFontSize));
        }
    }

    /**
     * Utility function to apply the font scale delta on old font scale to a {@link TextView} and set its new
     * font size.
     *
     * @param oldFontScale old font scale to be removed.
     * @param newFontScale new font scale to be applied.
     * @param textView text view containing the text.
     */
    public static void updateFontScaleChange(final float oldFontScale, final float newFontScale,
                                             final TextView textView) {
        float currentFontSize;
        // A stored actual size of 0 counts as unset, and the view's current text size is used
        // instead.
        if (textView instanceof ConfigurationAwareTextView && ((ConfigurationAwareTextView) textView).getActualFontSize() != 0) {
            currentFontSize = ((ConfigurationAwareTextView) textView).getActualFontSize();
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "updateFontScaleChange() | TextView is a ConfigurationAwareTextView");
            }
        } else {
            currentFontSize = textView.getTextSize();
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "updateFontScaleChange() | TextView is a TextView");
            }
        }
        // This removes the old scale and applies the new one: 24 px at 1.0 becomes 31.2 px at 1.3,
        // then rounds to 31. oldFontScale must be non-zero.
        float maxDimensionPixelSize = (currentFontSize / oldFontScale) * newFontScale;
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "updateFontScaleChange() | maxDimensionPixelSize: " + maxDimensionPixelSize);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(maxDimensionPixelSize));
    }

}
