package com.amazon.firelauncher.appsgrid.actions;

/** A generic interface for a class that can execute a GridPopupAction. */
public interface GridPopupActionExecutor {
    /** Executes the specified action. */
    void execute(GridPopupAction action);
}
