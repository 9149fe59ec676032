/*
 * Base decorator that hands each action to the wrapped executor; subclasses act on their own type,
 * then call super.execute to continue.
 */
package com.amazon.firelauncher.appsgrid.actions;

public class GridPopupActionExecutorWrapper implements GridPopupActionExecutor {
    private final GridPopupActionExecutor wrapped;
    
    public GridPopupActionExecutorWrapper(GridPopupActionExecutor wrappedExecutor) {
        wrapped = wrappedExecutor;
    }

    @Override
    public void execute(GridPopupAction action) {
        wrapped.execute(action);
    }
}
