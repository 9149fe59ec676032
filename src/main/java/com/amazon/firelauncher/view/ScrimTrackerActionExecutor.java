package com.amazon.firelauncher.view;

import android.view.View;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firelauncher.utils.ActionExecutorWrapper;

/**
 * {@link ActionExecutor} wrapper which adds the views it executes actions on to its
 * {@link ScrimRemover}.
 */
public class ScrimTrackerActionExecutor extends ActionExecutorWrapper {

    /**
     * Receives every view an action ran on, so their scrims can be cleared later.
     */
    private final ScrimRemover scrimRemover;

    /**
     * @param wrappedExecutor An {@link ActionExecutor}.
     * @param scrimRemover The {@link ScrimRemover} that removes the scrim.
     */
    public ScrimTrackerActionExecutor(final ActionExecutor wrappedExecutor, final ScrimRemover scrimRemover) {
        super(wrappedExecutor);
        this.scrimRemover = scrimRemover;
    }

    /**
     * @see ActionExecutor#onPostExecute(View, Action, Template, Item)
     */
    @Override
    public void onPostExecute(final View v, final Action action, final Template template, final Item item) {
        // The wrapped executor runs first, then the view is tracked. ScrimRemover rejects views
        // that are not attached.
        super.onPostExecute(v, action, template, item);
        this.scrimRemover.addView(v);
    }
}
