/*
 * Moves a card-list page's header background, shadow and any extra scrolling views by the same
 * vertical translation. Alpha changes reach only the shadow, so the background's opacity is not
 * changed through this class.
 */
package com.amazon.firelauncher.headerhidereveal;

import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

/**
 * Demarcates a set of {@link View}s associated with the {@link CardListHeaderHideRevealController}
 */
public class CardListHeaderViews implements HeaderHideRevealViews {
    private final ImageView backgroundView;
    private final ImageView shadowView;
    private final List<View> scrollingViews;

    CardListHeaderViews(final ImageView backgroundView, final ImageView shadowView) {
        // With no extra views, setYPosition moves only the background and the shadow.
        this(backgroundView, shadowView, Collections.emptyList());
    }

    CardListHeaderViews(final ImageView backgroundView, final ImageView shadowView, final List<View> scrollingViews) {
        this.backgroundView = backgroundView;
        this.shadowView = shadowView;
        // The list is stored as given, so views added to it later also move.
        this.scrollingViews = scrollingViews;
    }

    @Override
    public void setAlpha(final float newAlpha) {
        // The background is left out, so a fade changes only the shadow.
        shadowView.setAlpha(newAlpha);
    }

    @Override
    public void setYPosition(final float newYTranslation) {
        backgroundView.setTranslationY(newYTranslation);
        shadowView.setTranslationY(newYTranslation);

        for (final View view : scrollingViews) {
            view.setTranslationY(newYTranslation);
        }
    }

    @Override
    public void setYPositionAndAlpha(final float newYTranslation, final float newAlpha) {
        setYPosition(newYTranslation);
        setAlpha(newAlpha);
    }
}
