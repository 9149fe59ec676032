package com.amazon.firelauncher.tutorial;

import android.view.View;

/**
 * <p>
 * Provides a {@link android.view.View.OnClickListener} for each {@link com.amazon.firelauncher.tutorial.TutorialAction}.
 * </p>
 */
interface TutorialButtonListeners {

    /**
     * @param action the action corresponding to a tutorial.
     * @return the listener to attach to the button for the given {@code action}
     */
    View.OnClickListener getListener(TutorialAction action);
}
