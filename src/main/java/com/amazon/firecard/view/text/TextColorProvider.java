package com.amazon.firecard.view.text;

import android.content.Context;

/**
 * Supplies the colour that card texts are drawn in.
 */
public interface TextColorProvider {

    /**
     * @param context Context of the view being coloured
     * @return The colour as an ARGB int
     */
    int getTextColor(Context context);
}
