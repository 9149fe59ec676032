package com.amazon.firelauncher.actions;

import android.content.Context;

public interface Action {
    /**
     * No-op action, used where a decorator needs an inner action but nothing should run.
     */
    final class EmptyAction implements Action {
        @Override
        public void execute(final Context context) {
        }
    }

    /*
     * Execute the command (such as launching an application).
     *
     * @param context The current Context.
     */
    void execute(final Context context);
}
