package com.amazon.firecard.view;

/**
 * ViewBuilder interface for StatefulTemplateView-containing views.
 */
public interface StatefulTemplateViewBuilder {

    /**
     * Set the id on for the template
     * @param templateId  a string containing the id of the template
     */
    public void setTemplateId(String templateId);
}
