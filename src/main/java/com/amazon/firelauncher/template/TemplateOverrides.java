package com.amazon.firelauncher.template;

import java.util.Iterator;

/**
 * manages a set of template overrides.  provides for a way to get notified
 * when the list of template overrides changes.
 */
public interface TemplateOverrides extends Iterable<TemplateOverride> {

    /**
     * listen to changes in the list of known template overrides
     */
    interface OnChangeListener {
        /**
         * called when the list of template overrides has changed
         */
        void onChanged();
    }

    /**
     * Registered listeners get onChanged whenever the set of overrides changes. Each add should be
     * paired with removeOnChangedListener.
     */
    void addOnChangedListener(OnChangeListener listener);

    void removeOnChangedListener(OnChangeListener listener);

    /**
     * Overrides are looked up by data source result id, not by card id.
     */
    TemplateOverride get(String dataSourceResultId);

    @Override
    Iterator<TemplateOverride> iterator();

    void tearDown();
}
