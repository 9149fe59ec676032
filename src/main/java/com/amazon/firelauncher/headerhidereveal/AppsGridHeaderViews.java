/*
 * Applies the same alpha and vertical translation to an apps-grid page's header background and
 * shadow, so the two views move and fade together when the shared states update this page.
 */
package com.amazon.firelauncher.headerhidereveal;

import android.widget.ImageView;

public class AppsGridHeaderViews implements HeaderHideRevealViews {
    private final ImageView backgroundView;
    private final ImageView shadowView;

    AppsGridHeaderViews(final ImageView backgroundView, final ImageView shadowView) {
        this.backgroundView = backgroundView;
        this.shadowView = shadowView;
    }

    @Override
    public void setAlpha(final float newAlpha) {
        backgroundView.setAlpha(newAlpha);
        shadowView.setAlpha(newAlpha);
    }

    @Override
    public void setYPosition(final float newYTranslation) {
        backgroundView.setTranslationY(newYTranslation);
        shadowView.setTranslationY(newYTranslation);
    }

    @Override
    public void setYPositionAndAlpha(final float newYTranslation, final float newAlpha) {
        // Translation is applied first and then alpha, and both go to both views.
        setYPosition(newYTranslation);
        setAlpha(newAlpha);
    }
}
