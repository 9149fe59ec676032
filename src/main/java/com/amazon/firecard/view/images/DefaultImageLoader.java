/*
 * Implements ImageLoader by keeping the placeholder delegate it is given and loading nothing: both
 * load calls return without touching their acceptor.
 */
package com.amazon.firecard.view.images;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DefaultImageLoader implements ImageLoader {
    /**
     * Holds the last delegate passed to setPlaceholderDelegate and stays null until that call.
     */
    private PlaceholderDelegate placeholderDelegate;
    @Override
    public void setPlaceholderDelegate(@NonNull final PlaceholderDelegate placeholderDelegate) {
        this.placeholderDelegate = placeholderDelegate;
    }

    @NonNull
    @Override
    public PlaceholderDelegate getPlaceholderDelegate() {
        return placeholderDelegate;
    }

    /**
     * Returns at once; no drawable or placeholder is set.
     */
    @Override
    public void loadBackground(@Nullable final String url, @Nullable final String cardId,
                               @NonNull final DrawableAcceptor drawableAcceptor) {
    }

    @Override
    public void loadThumbnail(@Nullable final String url, @NonNull final DrawableAcceptor acceptor,
                              final int width, final int height, final int placeholderWidth,
                              final int placeholderHeight, @Nullable final String cardId) {
    }
}
