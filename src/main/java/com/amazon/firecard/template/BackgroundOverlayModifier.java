/*
 * Declares getters for a background overlay alpha and its fallback alpha.
 */
package com.amazon.firecard.template;

public interface BackgroundOverlayModifier {
    Integer getBackgroundOverlayAlpha();
    Integer getFallbackBackgroundOverlayAlpha();
}
