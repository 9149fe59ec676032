/*
 * Base for actions that wrap another Action; execute only delegates to the wrapped action, and
 * subclasses add behavior around that call.
 */
package com.amazon.firelauncher.actions;

import android.content.Context;

/*
 * A decorated Action.
 */
public abstract class DecoratedAction implements Action {
    private final Action action;

    DecoratedAction(final Action action) {
        this.action = action;
    }

    @Override
    public void execute(final Context context) {
        action.execute(context);
    }
}
