/*
 * Supplies a drawer builder whose bind step does nothing, so the drawer it is handed is left
 * untouched.
 */
package com.amazon.firecard.view.drawer;

import android.view.ViewGroup;

import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.text.TextColorProvider;

public class NullDrawerBuilder extends DrawerViewBuilder {
    /**
     * Every argument, including the target template and both color providers, is ignored; nothing
     * is inflated or bound.
     */
    @Override
    public void inflateAndBindView(
            ViewGroup drawer,
            ActionExecutor actionExecutor,
            Template template,
            Item item,
            Template toTemplate,
            TextColorProvider fromTemplateColorProvider,
            TextColorProvider toTemplateColorProvider) {}
}
