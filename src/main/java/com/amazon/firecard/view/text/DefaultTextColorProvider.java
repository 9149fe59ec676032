/*
 * Single shared TextColorProvider that resolves one fixed colour resource against the context it
 * is given.
 */
package com.amazon.firecard.view.text;

import android.content.Context;

import com.amazon.firecard.view.R;

/**
 * Colours texts with the library's primary text colour.
 */
public final class DefaultTextColorProvider implements TextColorProvider {

    public static final DefaultTextColorProvider INSTANCE = new DefaultTextColorProvider();

    /**
     * Private, so INSTANCE is the only object.
     */
    private DefaultTextColorProvider() {
    }

    @Override
    public int getTextColor(Context context) {
        return context.getColor(R.color.f_primary_text_dark);
    }
}
