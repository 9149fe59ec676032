package com.amazon.firelauncher.actions;

import android.content.Context;

/*
 * Provider of {@link Action}
 */
public interface ActionProvider {
    /**
     * Passed as contextualExtra when no position or row index applies, as AppstoreAction does.
     */
    public static final int NULL_EXTRA = 0;

    /**
     * Get an action associated with this provider.
     *
     * @param context The current context.
     * @param contextualExtra A context-specific positional or row index
     * @return An action for the current provider.
     */
    Action getAction(Context context, int contextualExtra);

    /**
     * Get the content description.
     *
     * @param context The current context.
     * @return The content description.
     */
    String getContentDescription(Context context);

}
