/*
 * Routes each step of executing an action to one of two executors by action type: library-content
 * actions go to a dedicated executor, and all others go to the default one. onExecute, doExecute
 * and onPostExecute each choose again with the same type check, so all three steps of one action
 * reach the same executor.
 */
package com.amazon.firelauncher.cardlist;

import android.content.Context;
import android.view.View;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.KindleLibraryContentAction;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firelauncher.kindle.KindleLibraryContentActionExecutor;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.ActionExecutorWrapper;

/**
 * A container ActionExecutor for execution of library-specific tasks
 */
public class TypeDelegatingActionExecutor extends ActionExecutorWrapper {

    private final ActionExecutor defaultExecutor;
    private final KindleLibraryContentActionExecutor kindleExecutor;

    /**
     * Builds the library-content executor from the context, delegate and card provider, then
     * defers to the package-private constructor.
     */
    public TypeDelegatingActionExecutor(final Context context,
                                        final ActionExecutor delegate,
                                        final DataSource<LauncherCard> cardProvider) {
        this(delegate, new KindleLibraryContentActionExecutor(context, delegate, cardProvider));
    }

    TypeDelegatingActionExecutor(final ActionExecutor defaultExecutor,
                                 final KindleLibraryContentActionExecutor kindleExecutor) {
        super(defaultExecutor);
        // The default path runs through a new wrapper around the delegate, while the superclass is
        // also given the same delegate.
        this.defaultExecutor = new ActionExecutorWrapper(defaultExecutor);
        this.kindleExecutor = kindleExecutor;
    }

    @Override
    public Action onExecute(final View parent, final Action action, final Template template, final Item item) {
        ActionExecutor actionExecutor = getDelegate(action);
        return actionExecutor.onExecute(parent, action, template, item);
    }

    @Override
    public void doExecute(final Context context, final Action action, final Template template, final Item item) {
        ActionExecutor actionExecutor = getDelegate(action);
        actionExecutor.doExecute(context, action, template, item);
    }

    @Override
    public void onPostExecute(final View parent, final Action action, final Template template, final Item item) {
        ActionExecutor actionExecutor = getDelegate(action);
        actionExecutor.onPostExecute(parent, action, template, item);
    }

    /**
     * The teardown call is forwarded only to the library-content executor.
     */
    @Override
    public void tearDown() {
        kindleExecutor.tearDown();
    }

    /**
     * A pure type check: a null action is not an instance of the library-content type, so it goes
     * to the default executor.
     */
    private ActionExecutor getDelegate(final Action action) {
        if (action instanceof KindleLibraryContentAction) {
            return kindleExecutor;
        } else {
            return defaultExecutor;
        }
    }
}
