/*
 * A decorator that forwards the three execute callbacks and tearDown to one wrapped
 * ActionExecutor, and returns that executor from unwrap. It adds no behaviour of its own, so
 * results and exceptions are exactly those of the wrapped executor.
 */
package com.amazon.firelauncher.utils;

import android.content.Context;
import android.view.View;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firecard.view.actions.ActionExecutor;

import java.util.Objects;

/**
 * A simple wrapper around an {@link ActionExecutor}.
 *
 * Simply delegates all calls to the wrapped {@link #wrappedExecutor}.
 */
public class ActionExecutorWrapper extends ActionExecutor implements Wrapper<ActionExecutor> {
    private final ActionExecutor wrappedExecutor;

    public ActionExecutorWrapper(final ActionExecutor wrappedExecutor) {
        // A null executor is rejected with NullPointerException here, so every later delegation
        // has a non-null target.
        Objects.requireNonNull(wrappedExecutor, "Cannot wrap null ActionExecutor");
        this.wrappedExecutor = wrappedExecutor;
    }

    @Override
    public Action onExecute(final View view, final Action action, final Template template, final Item source) {
        return wrappedExecutor.onExecute(view, action, template, source);
    }

    @Override
    public void doExecute(final Context context, final Action action, final Template template,
            final Item source) {
        wrappedExecutor.doExecute(context, action, template, source);
    }

    @Override
    public void onPostExecute(final View view, final Action action, final Template template, final Item source) {
        wrappedExecutor.onPostExecute(view, action, template, source);
    }

    @Override
    public ActionExecutor unwrap() {
        // Gives callers the inner executor, for example to reach its concrete type behind this
        // wrapper.
        return wrappedExecutor;
    }

    @Override
    public void tearDown() {
        wrappedExecutor.tearDown();
    }
}
