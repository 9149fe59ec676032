package com.amazon.firelauncher.template;

import com.amazon.firelauncher.templatedatasources.LauncherCard;

/**
 * A template override that may apply to launcher cards.
 */
public interface TemplateOverride {

    /**
     * This string is the key stored in card extras, so renaming it breaks anything that reads
     * existing extras.
     */
    String EXTRA_IS_TEMPLATE_OVERRIDDEN = "IS_TEMPLATE_OVERRIDDEN";

    /**
     * determine whether the override is enabled.
     * @return true if the override is enabled
     */
    boolean isEnabled();

    /**
     * @return the overridden template id
     */
    int getTemplateOverrideId();

    /**
     * determine if the override applies to an existing launcher card
     * @param card the launcher card
     * @return true if the override applies
     */
    boolean appliesTo(LauncherCard card);
}
