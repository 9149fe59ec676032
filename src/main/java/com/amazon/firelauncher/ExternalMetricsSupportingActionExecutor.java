package com.amazon.firelauncher;

import android.view.View;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firelauncher.reccardproducer.utils.TimeProvider;
import com.amazon.firelauncher.utils.ActionExecutorWrapper;

import java.util.Collections;

/**
 * {@link ActionExecutor} wrapper that stamps intents launched from cards with the click time
 * ({@link LauncherExtras#ACTION_START_TIME}), so the launched app can report how long the launch
 * took, as the launcher's own intent actions do.
 */
public class ExternalMetricsSupportingActionExecutor extends ActionExecutorWrapper {

    public ExternalMetricsSupportingActionExecutor(final ActionExecutor wrappedExecutor) {
        super(wrappedExecutor);
    }

    @Override
    public Action onExecute(final View view, final Action action, final Template template, final Item item) {
        final Action resolved = super.onExecute(view, action, template, item);
        if (resolved instanceof AndroidIntentAction) {
            return ((AndroidIntentAction) resolved).copyWithMoreExtras(
                    Collections.singletonMap(LauncherExtras.ACTION_START_TIME, TimeProvider.getCurrentTimeMillis()));
        }
        return resolved;
    }
}
