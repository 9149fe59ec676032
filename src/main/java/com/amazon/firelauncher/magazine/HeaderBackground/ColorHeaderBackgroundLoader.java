/*
 * Supplies a solid-color drawable, built once from the given color int, to each listener at once
 * when it is added.
 */
package com.amazon.firelauncher.magazine.HeaderBackground;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * An implementation of HeaderBackgroundLoader which loads a solid color.
 */
public class ColorHeaderBackgroundLoader extends BaseHeaderBackgroundLoader {
    private final Drawable colorDrawable;

    public ColorHeaderBackgroundLoader(final @ColorInt int headerColor) {
        super();
        colorDrawable = new ColorDrawable(headerColor);
    }

    /**
     * Skips the base list, so listeners are never stored: removeListener finds nothing and
     * notifyOnLoaded reaches no one, so this single callback is all a listener gets.
     */
    @Override
    public void addListener(@NonNull final Context context, @NonNull final OnBackgroundLoadedListener listener){
        // directly call back without keeping the listener
        onListenerAdded(context, listener);
    }

    @Override
    protected void onListenerAdded(final Context context, final OnBackgroundLoadedListener listener) {
        listener.onBackgroundLoaded(colorDrawable);
    }
}
