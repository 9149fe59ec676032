package amazon.fluid.widget;

import android.graphics.Color;

/**
 * Colour checks for floating action buttons.
 */
final class FloatingActionButtonColorUtility {

    /** Perceived brightness, 0 to 255, from which a colour counts as bright. */
    private static final int BRIGHTNESS_THRESHOLD = 128;

    private FloatingActionButtonColorUtility() {}

    /**
     * @return True when the colour is bright, so pressing should darken it rather than lighten it.
     */
    static boolean isBrightColored(int color) {
        final int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= BRIGHTNESS_THRESHOLD;
    }
}
