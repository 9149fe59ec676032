package com.amazon.firelauncher.magazine.HeaderBackground;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * This interface defines an object that can load a Drawable in the background.
 */
public interface HeaderBackgroundLoader {
    /**
     * An implementation may call the listener back before this method returns.
     */
    void addListener(final Context context, final OnBackgroundLoadedListener listener);

    void removeListener(final OnBackgroundLoadedListener listener);

    interface OnBackgroundLoadedListener {
        void onBackgroundLoaded(final Drawable drawable);
    }
}
