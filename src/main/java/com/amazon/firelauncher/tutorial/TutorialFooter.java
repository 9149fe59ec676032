package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.widget.TextView;

/**
 * <p>
 * An interface that provides a way for tutorials to consistently insert footer text into a
 * {@link Tutorial}.
 * </p>
 */
interface TutorialFooter {
    /**
     * Called when refreshing the contents of a tutorial happens.
     *
     * @param context    the current context
     * @param footerView a view that can be used to display footer details
     */
    void refresh(final Context context, final TextView footerView);
}
