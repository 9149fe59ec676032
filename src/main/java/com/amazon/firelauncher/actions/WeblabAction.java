package com.amazon.firelauncher.actions;

/**
 * An Action that uses Weblab to determine its behavior.
 */
public interface WeblabAction extends Action {
    /**
     * Sets the Weblab-related information for this action.
     * @param weblabId The ID of the weblab test that is read to determine this action's behavior.
     * @param weblabTreatment The treatment that is in effect for the weblab test that is read to determine this action's behavior.
     */
    void setWeblabInfo(String weblabId, String weblabTreatment);
}
