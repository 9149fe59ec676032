package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

/**
 * <p>
 * An interface that provides a way for tutorials to consistently insert body text into a
 * {@link Tutorial}.
 * </p>
 */
public interface TutorialBody {
    /**
     * Called when refreshing the contents of a tutorial happens.  This is the option of body
     * requiring the largest amount of view space.
     *
     * @param context      the current context
     * @param bodyViewList a list of views that can be used
     */
    void refresh(final Context context, final List<TextView> bodyViewList);
}
