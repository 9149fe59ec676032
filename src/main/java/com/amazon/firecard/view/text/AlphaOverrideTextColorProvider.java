package com.amazon.firecard.view.text;

/**
 * Colour helper that replaces the alpha of a text colour.
 */
public final class AlphaOverrideTextColorProvider {

    private AlphaOverrideTextColorProvider() {
    }

    /**
     * @param color ARGB colour
     * @param alpha New alpha, 0 to 255
     * @return The colour with its alpha replaced
     */
    public static int overrideAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
