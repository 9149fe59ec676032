/*
 * Abstract step that inflates a drawer view into a parent and binds it to a template, an item, an
 * action executor and two text color providers. A static registry maps template ids to single
 * shared builder instances, and forTemplate looks one up by the template's id. Callers use
 * forTemplate first and then call inflateAndBindView on what it returns.
 */
package com.amazon.firecard.view.drawer;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.text.TextColorProvider;

public abstract class DrawerViewBuilder {
    private static final String TAG = FireLog.getTag(DrawerViewBuilder.class);
    /**
     * Double-brace initialization fills the map at class load; only template id 1001 has a
     * builder.
     */
    private static final SparseArray<DrawerViewBuilder> BUILDERS = new SparseArray<DrawerViewBuilder>() {{
        put(1001, new Drawer1Builder());
    }};

    public abstract void inflateAndBindView(ViewGroup parent,
                                            ActionExecutor actionExecutor,
                                            Template template,
                                            Item item,
                                            Template parentTemplate,
                                            TextColorProvider primaryTextColorProvider,
                                            TextColorProvider secondaryTextColorProvider);

    /**
     * Fetch the view builder for the provided template.
     */
    public static DrawerViewBuilder forTemplate(Template template) {
        final int templateId = template.getTemplateId();
        final DrawerViewBuilder builder = BUILDERS.get(templateId);
        if (builder == null) {
            // If warnOrDie returns instead of throwing, the method goes on to return null, so
            // callers must handle a null builder.
            RuntimeUtils.warnOrDie(TAG, "No builder registered for " + template.getClass().getSimpleName(),
                    new IllegalArgumentException());
        }
        return builder;
    }
}
