package com.amazon.heroshoveler.weather;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The display class of this device, which picks the size of the weather background images.
 * Devices are grouped by the smallest width of their screen.
 */
final class KnownDisplayDevice implements WeatherBackgroundUri.DisplayDevice {

    /**
     * Display classes the background images exist for, from the largest down.
     */
    private enum DisplayClass {
        TABLET_10("tablet10", 800),
        TABLET_8("tablet8", 600),
        TABLET_7("tablet7", 0);

        private final String type;
        private final int minSmallestWidthDp;

        DisplayClass(String type, int minSmallestWidthDp) {
            this.type = type;
            this.minSmallestWidthDp = minSmallestWidthDp;
        }
    }

    private final Context context;

    KnownDisplayDevice(Context context) {
        this.context = context;
    }

    @Override
    public String type() {
        final Configuration configuration = context.getResources().getConfiguration();
        final int smallestWidthDp = configuration.smallestScreenWidthDp;
        for (DisplayClass displayClass : DisplayClass.values()) {
            if (smallestWidthDp >= displayClass.minSmallestWidthDp) {
                return displayClass.type;
            }
        }
        return DisplayClass.TABLET_7.type;
    }
}
